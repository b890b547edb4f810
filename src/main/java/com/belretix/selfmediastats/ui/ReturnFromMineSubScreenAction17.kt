/*
 * Exposes the return from a Mine sub-screen as a no-argument callback. The auth flow holder and
 * the four MutableState holders it captures are forwarded to returnFromMineSubScreen on each
 * invoke.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction17(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    /**
     * Every *State field is bound by name to its *Delegate parameter. The objects are shared
     * rather than copied, so the callee's writes reach the caller's state.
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
