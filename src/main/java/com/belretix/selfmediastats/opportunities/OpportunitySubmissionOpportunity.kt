/*
 * Opportunity details attached to a submission, where schedule and budget may be missing or given
 * as structured values or as text.
 */
package com.belretix.selfmediastats.opportunities

import java.time.Instant

data class OpportunitySubmissionOpportunity(
    val title: String,
    val content: String,
    val cooperationStart: Instant?,
    val cooperationEnd: Instant?,
    val budgetMinYuan: Long?,
    val budgetMaxYuan: Long?,
    val scheduleText: String?,
    val budgetText: String?,
)
