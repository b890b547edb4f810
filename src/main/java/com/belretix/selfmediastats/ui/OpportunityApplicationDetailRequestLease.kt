/*
 * Holds a detail request's generation, owner and navigation context, which canApply compares.
 */
package com.belretix.selfmediastats.ui

data class OpportunityApplicationDetailRequestLease(
    val generation: Long,
    val ownerKey: String,
    val navigationContextKey: String
)
