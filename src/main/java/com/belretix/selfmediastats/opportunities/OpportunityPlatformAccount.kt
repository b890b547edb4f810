package com.belretix.selfmediastats.opportunities

/**
 * Both fields are required, non-null strings.
 */
internal data class OpportunityPlatformAccount(
    val platform: String,
    val accountName: String,
)
