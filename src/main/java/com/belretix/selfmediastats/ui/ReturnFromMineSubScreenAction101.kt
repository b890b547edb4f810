/*
 * Turns returnFromMineSubScreen into a no-argument callback bound to one auth flow view model and
 * one set of sub-screen, history, avatar-crop and phone-rebind state holders.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction101(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>
) : () -> Unit {
    override fun invoke() {
        // The holders go in as the callee's ...Delegate parameters, so anything it writes through
        // them lands in the same objects the caller holds.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreen,
            pendingAvatarCropUriDelegate = pendingAvatarCropUri,
            phoneRebindChallengeDelegate = phoneRebindChallenge,
            mineSubScreenHistoryDelegate = mineSubScreenHistory
        )
    }
}
