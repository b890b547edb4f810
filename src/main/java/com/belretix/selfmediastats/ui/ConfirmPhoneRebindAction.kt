/*
 * Turns confirmPhoneRebind into a three-String callback. Construction captures the busy flag, the
 * repository, the session, the auth state holder and five MutableState holders. Each call supplies
 * the phone number, challenge id and code, then forwards all twelve values by name.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession

/**
 * Three-string callback taking the new phone number, the challenge id, then the code, in the order
 * RebindPhoneContent passes them. All are String, so the compiler does not check argument order at
 * call sites.
 */
internal class ConfirmPhoneRebindAction(
    private val accountSettingsBusy: Boolean,
    private val authRepository: AuthRepository,
    private val accountSession: UserSession?,
    private val authFlowStateHolder: AuthFlowViewModel,
    private val accountSettingsMessageDelegate: MutableState<String?>,
    private val phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenDelegate: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriDelegate: MutableState<Uri?>,
    private val mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>
) : (String, String, String) -> Unit {
    /**
     * accountSettingsBusy is a plain Boolean captured at construction, so only a newly built
     * instance sees a later change to the busy state. The MutableState holders, by contrast, are
     * read when this runs.
     */
    override fun invoke(phoneNumber: String, challengeId: String, code: String) {
        // Named arguments keep the three same-typed strings and the several MutableState holders
        // from being matched by position.
        confirmPhoneRebind(
            accountSettingsBusy = accountSettingsBusy,
            authRepository = authRepository,
            accountSession = accountSession,
            authFlowStateHolder = authFlowStateHolder,
            accountSettingsMessageDelegate = accountSettingsMessageDelegate,
            phoneRebindChallengeDelegate = phoneRebindChallengeDelegate,
            mineSubScreenDelegate = mineSubScreenDelegate,
            pendingAvatarCropUriDelegate = pendingAvatarCropUriDelegate,
            mineSubScreenHistoryDelegate = mineSubScreenHistoryDelegate,
            phoneNumber = phoneNumber,
            challengeId = challengeId,
            code = code
        )
    }
}
