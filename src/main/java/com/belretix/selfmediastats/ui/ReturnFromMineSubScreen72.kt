/*
 * Turns the shared returnFromMineSubScreen call into a callback object carrying the auth-flow view
 * model and the current sub-screen, history, crop Uri and rebind challenge states.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreen72(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenDelegate: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriDelegate: MutableState<Uri?>,
    private val phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>
) : () -> Unit {
    /**
     * Each field goes to the matching named parameter, so the holders must be created by the same
     * composition that observes them.
     */
    override fun invoke() {
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreenDelegate,
            pendingAvatarCropUriDelegate = pendingAvatarCropUriDelegate,
            phoneRebindChallengeDelegate = phoneRebindChallengeDelegate,
            mineSubScreenHistoryDelegate = mineSubScreenHistoryDelegate
        )
    }
}
