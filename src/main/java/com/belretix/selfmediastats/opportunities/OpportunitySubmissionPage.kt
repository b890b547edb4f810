/*
 * One page of submission summaries, a total count and a nullable next-page cursor.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunitySubmissionPage(
    val items: List<OpportunitySubmissionSummary>,
    val total: Int,
    val nextCursor: String?,
)
