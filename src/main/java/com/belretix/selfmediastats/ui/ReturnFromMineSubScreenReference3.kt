/*
 * Turns the view model and four mutable state holders into a callback that hands all of them to
 * returnFromMineSubScreen on each call.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

/**
 * Stores references to the state holders, not snapshots, so values read at call time reflect the
 * latest writes.
 */
@Suppress("FunctionName")
private class ReturnFromMineSubScreenReference3(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        // Same five objects go in on every call.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreenState,
            pendingAvatarCropUriDelegate = pendingAvatarCropUriState,
            phoneRebindChallengeDelegate = phoneRebindChallengeState,
            mineSubScreenHistoryDelegate = mineSubScreenHistoryState,
        )
    }
}
