/*
 * Binds returnFromMineSubScreen to a single auth flow view model and the sub-screen, history,
 * pending avatar-crop and phone-rebind holders, giving a callback that takes no arguments.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction106(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>
) : () -> Unit {
    override fun invoke() {
        // Each holder is passed as the matching ...Delegate parameter, so any write the callee
        // makes changes the shared object rather than a copy.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreen,
            pendingAvatarCropUriDelegate = pendingAvatarCropUri,
            phoneRebindChallengeDelegate = phoneRebindChallenge,
            mineSubScreenHistoryDelegate = mineSubScreenHistory
        )
    }
}
