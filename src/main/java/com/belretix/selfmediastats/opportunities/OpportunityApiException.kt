/*
 * Carries a classified opportunity error with missing field names and an optional daily limit.
 */
package com.belretix.selfmediastats.opportunities

class OpportunityApiException(
    val code: OpportunityErrorCode,
    val missing: List<String> = emptyList(),
    val dailyLimit: Int? = null,
    message: String,
) : IllegalStateException(message)
