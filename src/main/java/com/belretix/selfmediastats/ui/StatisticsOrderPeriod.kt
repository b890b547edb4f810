/*
 * Tags a period key as either a month or a year, so callers can branch on the kind with an
 * exhaustive when.
 */
package com.belretix.selfmediastats.ui

sealed interface StatisticsOrderPeriod {
    val key: String

    data class Month(override val key: String) : StatisticsOrderPeriod
    data class Year(override val key: String) : StatisticsOrderPeriod
}
