/*
 * Turns returnFromMineSubScreen into a no-argument callback. Every input comes from the five
 * values captured at construction: the auth state holder and the holders for the current
 * sub-screen, the pending avatar crop URI, the rebind challenge and the sub-screen history.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenDelegate: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriDelegate: MutableState<Uri?>,
    private val phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>
) : () -> Unit {
    /**
     * The call takes no arguments, so it acts only on what the holders contain at that moment.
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
