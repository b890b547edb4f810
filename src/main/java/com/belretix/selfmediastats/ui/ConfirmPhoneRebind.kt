package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.network.toUserFacingMessage
import kotlinx.coroutines.CancellationException

/**
 * Binds the new phone with the SMS code. The repository stores the session the server returns
 * for the new phone; the rebind form is then cleared and the screen left. A failure stays on the
 * screen as the account settings message.
 */
internal fun confirmPhoneRebind(
    accountSettingsBusy: Boolean,
    authRepository: AuthRepository,
    accountSession: UserSession?,
    authFlowStateHolder: AuthFlowViewModel,
    accountSettingsMessageDelegate: MutableState<String?>,
    phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    mineSubScreenDelegate: MutableState<MineSubScreen>,
    pendingAvatarCropUriDelegate: MutableState<Uri?>,
    mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>,
    phoneNumber: String,
    challengeId: String,
    code: String,
) {
    if (accountSettingsBusy || accountSession == null) return
    authFlowStateHolder.launchAuthOperation(AuthOperation.PhoneRebindConfirm) {
        accountSettingsMessageDelegate.value = null
        try {
            authRepository.confirmPhoneRebind(phoneNumber, challengeId, code)
            phoneRebindChallengeDelegate.value = null
            clearPhoneRebind()
            returnFromMineSubScreen(
                authFlowStateHolder = authFlowStateHolder,
                mineSubScreenDelegate = mineSubScreenDelegate,
                pendingAvatarCropUriDelegate = pendingAvatarCropUriDelegate,
                phoneRebindChallengeDelegate = phoneRebindChallengeDelegate,
                mineSubScreenHistoryDelegate = mineSubScreenHistoryDelegate
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            accountSettingsMessageDelegate.value = error.toUserFacingMessage("换绑失败，请重试")
        }
    }
}
