/*
 * Couples a Long generation with an AccountScopeIdentity in one value.
 */
package com.belretix.selfmediastats.ui

data class AccountScopedWork(
    val generation: Long,
    val identity: AccountScopeIdentity,
)
