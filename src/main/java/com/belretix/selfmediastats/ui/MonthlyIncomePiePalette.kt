/*
 * Names the two palettes that the monthly income pie chart can use.
 */
package com.belretix.selfmediastats.ui

enum class MonthlyIncomePiePalette {
    Platform,
    Brand
}
