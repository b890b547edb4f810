/*
 * Holds an income amount as a Double against an integer day.
 */
package com.belretix.selfmediastats.ui

data class DailyIncomePoint(
    val day: Int,
    val amount: Double
)
