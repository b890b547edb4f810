/*
 * Adapts the view model into a UserSession callback that forwards each session to
 * applyAccountStateTransition.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

private class AccountStateLifecycleCoordinator(private val receiver: SelfMediaStatsViewModel) :
    (UserSession) -> Unit {
    override fun invoke(session: UserSession) {
        receiver.applyAccountStateTransition(session)
    }
}
