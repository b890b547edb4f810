/*
 * Turns changeAccountPassword into a (String, String) -> Unit callback. The constructor captures
 * the session, the API client, the auth state holder and the screen state holders. Each call adds
 * only the old and new password, then forwards everything by name.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession

/**
 * The Boolean and the session reference are fixed for each instance. The MutableState holders are
 * shared, so the call reads and writes whatever they hold when it runs.
 */
internal class ChangeAccountPasswordAction(
    private val accountSettingsBusy: Boolean,
    private val accountSession: UserSession?,
    private val authApi: HttpAuthApi,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val accountSettingsMessageDelegate: MutableState<String?>,
    private val mineSubScreenDelegate: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriDelegate: MutableState<Uri?>,
    private val phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>
) : (String, String) -> Unit {
    /**
     * The old password comes first and the new one second; both are String, so a call that swaps
     * them still compiles.
     */
    override fun invoke(oldPassword: String, newPassword: String) {
        changeAccountPassword(
            accountSettingsBusy = accountSettingsBusy,
            accountSession = accountSession,
            authApi = authApi,
            authFlowStateHolder = authFlowStateHolder,
            accountSettingsMessageDelegate = accountSettingsMessageDelegate,
            mineSubScreenDelegate = mineSubScreenDelegate,
            pendingAvatarCropUriDelegate = pendingAvatarCropUriDelegate,
            phoneRebindChallengeDelegate = phoneRebindChallengeDelegate,
            mineSubScreenHistoryDelegate = mineSubScreenHistoryDelegate,
            oldPassword = oldPassword,
            newPassword = newPassword
        )
    }
}
