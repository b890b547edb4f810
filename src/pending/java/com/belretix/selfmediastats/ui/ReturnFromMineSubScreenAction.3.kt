/*
 * Packages returnFromMineSubScreen as a () -> Unit. It binds the auth flow view model, the current
 * Mine sub-screen, the pending avatar crop URI, the phone rebind challenge and the sub-screen
 * history.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreenAction(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen?>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>
) : () -> Unit {
    /**
     * Here mineSubScreen holds a nullable MineSubScreen, unlike the non-null holder used by the
     * ledger actions. Only a matching holder can be passed in.
     */
    override fun invoke() =
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreen = mineSubScreen,
            pendingAvatarCropUri = pendingAvatarCropUri,
            phoneRebindChallenge = phoneRebindChallenge,
            mineSubScreenHistory = mineSubScreenHistory
        )
}
