/*
 * Screen state for a paged, searchable list of submission summaries, holding the next-page cursor,
 * loading flags and an error with its stage.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunityApplicationsState(
    val items: List<OpportunitySubmissionSummary> = emptyList(),
    val total: Int = 0,
    val query: String = "",
    val nextCursor: String? = null,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val errorMessage: String? = null,
    val errorStage: OpportunityApplicationsErrorStage? = null,
)
