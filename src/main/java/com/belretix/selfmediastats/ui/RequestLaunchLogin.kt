/*
 * Forces a fresh login by invalidating the stored session and then clearing it.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.SessionStore

private suspend fun requestLaunchLogin(
    accountSessionStore: SessionStore
) {
    accountSessionStore.invalidateSession()
    accountSessionStore.clearInvalidatedSession()
}
