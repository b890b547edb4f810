/*
 * Runs the password change as an auth operation on AuthFlowViewModel. It clears the shared
 * settings message and calls the server with the session's access token. On success it leaves the
 * current Mine sub-screen through returnFromMineSubScreen, using the navigation and pending-state
 * delegates, and then posts the success text.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.network.toUserFacingMessage
import kotlinx.coroutines.CancellationException

/**
 * Changes the signed-in account's password on the server and, once it succeeds, leaves the
 * change-password screen. Nothing starts while account settings work is running or without a
 * session; a failure stays on the screen as the account settings message.
 */
internal fun changeAccountPassword(
    accountSettingsBusy: Boolean,
    accountSession: UserSession?,
    authApi: HttpAuthApi,
    authFlowStateHolder: AuthFlowViewModel,
    accountSettingsMessageDelegate: MutableState<String?>,
    mineSubScreenDelegate: MutableState<MineSubScreen>,
    pendingAvatarCropUriDelegate: MutableState<Uri?>,
    phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>,
    oldPassword: String,
    newPassword: String,
) {
    // Both guards return silently, so a tap while busy or signed out neither starts a request nor
    // sets a message.
    if (accountSettingsBusy) return
    val session = accountSession ?: return
    authFlowStateHolder.launchAuthOperation(AuthOperation.ChangePassword) {
        accountSettingsMessageDelegate.value = null
        try {
            authApi.changePassword(session.accessToken, oldPassword, newPassword)
            // Reached only when changePassword returns normally; the success text is set after
            // this navigation step.
            returnFromMineSubScreen(
                authFlowStateHolder = authFlowStateHolder,
                mineSubScreenDelegate = mineSubScreenDelegate,
                pendingAvatarCropUriDelegate = pendingAvatarCropUriDelegate,
                phoneRebindChallengeDelegate = phoneRebindChallengeDelegate,
                mineSubScreenHistoryDelegate = mineSubScreenHistoryDelegate
            )
            accountSettingsMessageDelegate.value = "密码已修改"
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Any other error is turned into text by toUserFacingMessage with a fixed fallback,
            // and no navigation happens.
            accountSettingsMessageDelegate.value = error.toUserFacingMessage("密码修改失败，请重试")
        }
    }
}
