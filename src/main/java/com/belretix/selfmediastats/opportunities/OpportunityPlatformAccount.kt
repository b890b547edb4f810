/*
 * Pairs a platform with an account name on that platform.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunityPlatformAccount(
    val platform: String,
    val accountName: String,
)
