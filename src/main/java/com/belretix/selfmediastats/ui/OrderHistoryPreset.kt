/*
 * Holds an order-history filter preset, and titleSuffix picks one label by priority: the due-soon
 * flag, then a non-All filter, then the year, else null.
 */
package com.belretix.selfmediastats.ui

internal data class OrderHistoryPreset(
    val filter: HistoryFilter = HistoryFilter.All,
    val year: String? = null,
    val dueWithinSevenDaysOnly: Boolean = false
) {
    val titleSuffix: String?
        get() = when {
            dueWithinSevenDaysOnly -> "7日内到期"
            filter != HistoryFilter.All -> filter.label
            year != null -> "$year 年"
            else -> null
        }
}
