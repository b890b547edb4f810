/*
 * Immutable state holding loaded opportunities, favorites, the query, a paging cursor, quota,
 * submitted ids, three separate loading flags and an optional error; defaults give an empty, idle
 * state.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunityState(
    val items: List<Opportunity> = emptyList(),
    val favorites: List<Opportunity> = emptyList(),
    val query: String = "",
    val nextCursor: String? = null,
    val quota: OpportunityQuota? = null,
    val submittedIds: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isFavoritesLoading: Boolean = false,
    val errorMessage: String? = null,
)
