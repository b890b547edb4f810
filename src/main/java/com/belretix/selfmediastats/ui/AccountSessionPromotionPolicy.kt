package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.SessionRevocationFence
import com.belretix.selfmediastats.account.UserSession

/**
 * Whether the persisted session is the lease bound to the active session's account at the
 * same account generation.
 */
internal fun isSameAccountLeasePromotion(
    activeSession: UserSession?,
    activeAccountGeneration: Long?,
    persistedSession: UserSession,
    persistedBinding: SessionRevocationFence.Binding?,
): Boolean = activeSession?.userId == persistedSession.userId &&
    activeAccountGeneration != null &&
    persistedBinding != null &&
    persistedBinding.userId == persistedSession.userId &&
    persistedBinding.accountGeneration == activeAccountGeneration &&
    persistedBinding.lease.session == persistedSession
