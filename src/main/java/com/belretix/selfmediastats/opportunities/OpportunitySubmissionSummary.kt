/*
 * One submission record whose display status and detail access are both derived from its raw
 * status strings.
 */
package com.belretix.selfmediastats.opportunities

import java.time.Instant

data class OpportunitySubmissionSummary(
    val id: String,
    val opportunityId: String,
    val submittedAt: Instant,
    val status: String,
    val opportunityStatus: String,
    val opportunity: OpportunitySubmissionOpportunity,
) {
    /**
     * An unpublished opportunity overrides the submission status: status "contacted" shows
     * Contacted only when opportunityStatus is "published", and any other status shows Pending.
     */
    val displayStatus: OpportunityApplicationStatus
        get() = when {
            opportunityStatus != "published" -> OpportunityApplicationStatus.Unpublished
            status == "contacted" -> OpportunityApplicationStatus.Contacted
            else -> OpportunityApplicationStatus.Pending
        }
    val canOpenPublicDetail: Boolean get() = opportunityStatus == "published"
}
