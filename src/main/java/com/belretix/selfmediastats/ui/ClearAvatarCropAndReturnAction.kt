/*
 * Turns a back step from a Mine sub-screen into a suspending function object that discards any
 * pending avatar crop before it returns.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import kotlinx.coroutines.CoroutineScope

private class ClearAvatarCropAndReturnAction(
    private val authFlowViewModel: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This is cleared first, so returnFromMineSubScreen receives pendingAvatarCropUri already
        // holding null instead of the old crop URI.
        pendingAvatarCropUri.value = null
        returnFromMineSubScreen(authFlowViewModel, mineSubScreen, pendingAvatarCropUri, phoneRebindChallenge, mineSubScreenHistory)
    }
}
