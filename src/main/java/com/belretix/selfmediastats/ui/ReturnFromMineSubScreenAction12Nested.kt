/*
 * Wraps the return from a Mine sub-screen in a no-argument callback. It keeps the auth flow holder
 * plus the screen, avatar-crop URI, phone-rebind challenge and history state holders for
 * returnFromMineSubScreen.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction12Nested(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    /**
     * The *State fields map one-to-one onto the *Delegate parameters. Since the holders are passed
     * by reference, the callee's updates land in the caller's state directly.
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
