/*
 * Wraps back navigation from a Mine sub-screen as a no-argument callback. It passes the auth flow
 * holder and four live state holders to returnFromMineSubScreen, which sees their values as they
 * are when invoke runs.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen?>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreen = mineSubScreen,
            pendingAvatarCropUri = pendingAvatarCropUri,
            phoneRebindChallenge = phoneRebindChallenge,
            mineSubScreenHistory = mineSubScreenHistory,
        )
    }
}
