/*
 * Runs one one-click login. It waits for number-auth preload, then begins a one-click attempt with
 * the completion coordinator. The attempt is published in shared Compose state while the login
 * runs, and afterwards that state is cleared and the login coordinator is released. The login
 * result is returned unchanged, and an exception from login still propagates after this cleanup.
 */
package com.belretix.selfmediastats.ui

import android.app.Activity

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.AccountLoginAttempt
import com.belretix.selfmediastats.account.AccountLoginCompletionCoordinator
import com.belretix.selfmediastats.account.AccountLoginMethod
import com.belretix.selfmediastats.account.OneClickLoginCoordinator
import com.belretix.selfmediastats.account.OneClickLoginResult

internal suspend fun oneClickLoginAttempt(
    awaitNumberAuthPreload: suspend () -> Unit,
    accountLoginCompletionCoordinator: AccountLoginCompletionCoordinator,
    oneClickLoginCoordinator: OneClickLoginCoordinator,
    hostActivity: Activity,
    appUnlockAndroidId: String,
    appUnlockDeviceName: String,
    activeOneClickAttempt: MutableState<AccountLoginAttempt?>,
): OneClickLoginResult {
    // Preload is awaited first, so a failure or cancellation here leaves no attempt begun or
    // published.
    awaitNumberAuthPreload()
    val attempt = accountLoginCompletionCoordinator.beginAttempt(AccountLoginMethod.OneClick)
    // Code observing this state sees the in-flight attempt until the finally block resets it to
    // null.
    activeOneClickAttempt.value = attempt
    return try {
        oneClickLoginCoordinator.login(
            hostActivity,
            true,
            appUnlockAndroidId,
            appUnlockDeviceName,
        )
    } finally {
        // The attempt is cleared and the coordinator released whether login succeeds or fails.
        activeOneClickAttempt.value = null
        oneClickLoginCoordinator.release()
    }
}
