/*
 * Holds a user id together with an account generation counter.
 */
package com.belretix.selfmediastats.accountcloud

internal data class AccountCloudRequestScope(
    val userId: String,
    val accountGeneration: Long,
)
