/*
 * Turns requestPhoneRebindCode into a (String, String) -> Unit callback. Each call supplies the
 * current password and the phone number, which are forwarded with the captured busy flag,
 * repository, session, auth state holder, and the message and challenge holders.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession

internal class RequestPhoneRebindCodeAction(
    private val accountSettingsBusy: Boolean,
    private val authRepository: AuthRepository,
    private val accountSession: UserSession?,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val accountSettingsMessageDelegate: MutableState<String?>,
    private val phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>
) : (String, String) -> Unit {
    /**
     * The current password comes first, then the phone number; both are String, so the compiler
     * cannot catch a swap.
     */
    override fun invoke(currentPassword: String, phoneNumber: String) {
        requestPhoneRebindCode(
            accountSettingsBusy = accountSettingsBusy,
            authRepository = authRepository,
            accountSession = accountSession,
            authFlowStateHolder = authFlowStateHolder,
            accountSettingsMessageDelegate = accountSettingsMessageDelegate,
            phoneRebindChallengeDelegate = phoneRebindChallengeDelegate,
            currentPassword = currentPassword,
            phoneNumber = phoneNumber
        )
    }
}
