/*
 * Pairs a user id with an optional account generation; the factory reads the id from a
 * UserSession.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

data class AccountScopeIdentity(
    val userId: String,
    val accountGeneration: Long? = null,
) {
    companion object {
        fun from(session: UserSession, accountGeneration: Long? = null): AccountScopeIdentity {
            return AccountScopeIdentity(session.userId, accountGeneration)
        }
    }
}
