/*
 * Packages the return from a Mine sub-screen as a no-argument callback. It holds the auth flow
 * holder and the four shared state holders that returnFromMineSubScreen receives, so the caller
 * can hand one object to a click handler.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction110(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    /**
     * Each *State field goes to the matching *Delegate parameter. These are shared references, so
     * anything the callee writes into them is seen by every other reader of the same state.
     */
    override fun invoke() {
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreenState,
            pendingAvatarCropUriDelegate = pendingAvatarCropUriState,
            phoneRebindChallengeDelegate = phoneRebindChallengeState,
            mineSubScreenHistoryDelegate = mineSubScreenHistoryState,
        )
    }
}
