/*
 * Captures the states that returnFromMineSubScreen works on and passes them to it each time this
 * () -> Unit callback fires.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreenAction9(
    private val authFlowViewModel: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        // The states are read through MutableState at call time, so the callback sees their
        // current values, not the values at construction.
        returnFromMineSubScreen(authFlowViewModel, mineSubScreen, pendingAvatarCropUri, phoneRebindChallenge, mineSubScreenHistory)
    }
}
