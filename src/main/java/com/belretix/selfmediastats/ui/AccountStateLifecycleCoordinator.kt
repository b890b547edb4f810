/*
 * Passes activation and invalidation to the work registry. It calls onTransition with the new
 * session, or with null, only when the registry reports a change.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

internal class AccountStateLifecycleCoordinator(
    private val workRegistry: AccountScopedWorkRegistry,
    private val onTransition: (UserSession?) -> Unit,
) {
    fun activate(session: UserSession): Boolean {
        if (!workRegistry.activate(session)) return false
        onTransition(session)
        return true
    }

    fun invalidate(): Boolean {
        if (!workRegistry.clear()) return false
        onTransition(null)
        return true
    }

    // Deliberately a no-op: the current account scope is kept as it is.
    fun retainForRecoverableFailure() = Unit
}
