/*
 * Wraps returnFromMineSubScreen as a no-argument function object that holds the view model and
 * four Compose states it needs, so it can be passed wherever a () -> Unit callback is taken.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreenAction21(
    private val authFlowViewModel: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        // Forwards the captured states unchanged, in constructor order.
        returnFromMineSubScreen(authFlowViewModel, mineSubScreen, pendingAvatarCropUri, phoneRebindChallenge, mineSubScreenHistory)
    }
}
