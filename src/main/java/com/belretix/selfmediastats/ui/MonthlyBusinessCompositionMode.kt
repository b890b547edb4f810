/*
 * Chooses whether monthly business composition is measured by income or by orders.
 */
package com.belretix.selfmediastats.ui

enum class MonthlyBusinessCompositionMode { Income, Orders }
