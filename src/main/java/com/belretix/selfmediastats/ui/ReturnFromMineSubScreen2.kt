/*
 * Captures the auth flow holder and four Mine screen-state holders so returnFromMineSubScreen can
 * run as a () -> Unit; each invoke makes one call.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreen2(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        // Passing MutableState holders rather than their values lets the callee see and update the
        // current sub-screen, history and pending values.
        returnFromMineSubScreen(
            authFlowStateHolder,
            mineSubScreenState,
            pendingAvatarCropUriState,
            phoneRebindChallengeState,
            mineSubScreenHistoryState,
        )
    }
}
