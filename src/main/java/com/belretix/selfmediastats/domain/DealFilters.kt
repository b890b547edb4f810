/*
 * Narrows a deal list using a text query, a platform, a settlement month and status flags, and a
 * deal must pass every active criterion. Blank or null criteria and false flags let every deal
 * through. Archive state is the exception: it always splits deals into archived or not.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal

data class DealFilters(
    val query: String = "",
    val platform: String? = null,
    val settlementMonth: String? = null,
    val showIncompleteOnly: Boolean = false,
    val showUnsettledOnly: Boolean = false,
    val showArchivedOnly: Boolean = false,
)

fun List<Deal>.applyFilters(filters: DealFilters): List<Deal> {
    val query = filters.query.trim()
    val platform = filters.platform
    val settlementMonth = filters.settlementMonth

    return filter { deal ->
        val queryMatches = query.isBlank() || listOf(
            deal.brand,
            deal.product,
            deal.prContact,
            deal.publishUrl
        ).any { it?.contains(query, ignoreCase = true) == true }

        val platformMatches = platform.isNullOrBlank() ||
            deal.publishChannel?.contains(platform, ignoreCase = true) == true

        val settlementMatches = settlementMonth.isNullOrBlank() ||
            deal.settlementDate?.toString()?.startsWith(settlementMonth) == true

        val incompleteMatches = !filters.showIncompleteOnly || deal.isProductionIncomplete
        val unsettledMatches = !filters.showUnsettledOnly || deal.isUnsettled
        // Archived deals stay hidden unless showArchivedOnly is set, and then only archived deals
        // are shown.
        val archivedMatches = if (filters.showArchivedOnly) {
            deal.archivedAt != null
        } else {
            deal.archivedAt == null
        }

        queryMatches &&
            platformMatches &&
            settlementMatches &&
            incompleteMatches &&
            unsettledMatches &&
            archivedMatches
    }
}
