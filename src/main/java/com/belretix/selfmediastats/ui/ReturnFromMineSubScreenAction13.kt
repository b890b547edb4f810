/*
 * Turns the return from a Mine sub-screen into a no-argument callback. The constructor stores the
 * auth flow holder and four state holders, and invoke passes them on to returnFromMineSubScreen.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction13(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    /**
     * Field names end in State while the callee's parameters end in Delegate. Each pair refers to
     * the same MutableState object, so changes made by the callee show up in the caller's state.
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
