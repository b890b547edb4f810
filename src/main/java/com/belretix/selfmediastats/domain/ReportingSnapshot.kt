/*
 * Bundles month, year and historical reports with deals lacking a confirmation assignment and the
 * column titles, and looks up periods by key.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal

/** Monthly, yearly and historical report data together with its display titles. */
data class ReportingSnapshot(
    val months: List<PeriodReport>,
    val years: List<YearReport>,
    val historical: HistoricalOverview,
    val unassignedConfirmationDeals: List<Deal> = emptyList(),
    val primaryTitle: String = "合作平台",
    val secondaryTitle: String = "合作形式",
    val counterpartyTitle: String = "合作品牌",
) {
    /**
     * Searches top-level months first, then each year's months, returning the first key match or
     * null.
     */
    fun month(key: String): PeriodReport? = months.firstOrNull { it.key == key }
        ?: years.asSequence().flatMap { it.months.asSequence() }.firstOrNull { it.key == key }

    fun year(key: String): YearReport? = years.firstOrNull { it.year == key }
}
