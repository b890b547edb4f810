package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.network.toUserFacingMessage
import kotlinx.coroutines.CancellationException

/**
 * Checks the current password and sends a code to the new phone; the challenge it returns moves
 * the rebind screen to its verification step. A failure stays on the screen as the account
 * settings message.
 */
internal fun requestPhoneRebindCode(
    accountSettingsBusy: Boolean,
    authRepository: AuthRepository,
    accountSession: UserSession?,
    authFlowStateHolder: AuthFlowViewModel,
    accountSettingsMessageDelegate: MutableState<String?>,
    phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    currentPassword: String,
    phoneNumber: String,
) {
    if (accountSettingsBusy || accountSession == null) return
    authFlowStateHolder.launchAuthOperation(AuthOperation.PhoneRebindRequest) {
        accountSettingsMessageDelegate.value = null
        try {
            phoneRebindChallengeDelegate.value = authRepository.requestPhoneRebindCode(currentPassword, phoneNumber)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            accountSettingsMessageDelegate.value = error.toUserFacingMessage("验证码发送失败，请重试")
        }
    }
}
