/*
 * Carries only the quota value returned with a submission result.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunitySubmissionResult(
    val quota: OpportunityQuota,
)
