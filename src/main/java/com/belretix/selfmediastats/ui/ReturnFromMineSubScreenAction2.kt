/*
 * Wraps back navigation from a Mine sub-screen as a no-argument callback. It passes the auth flow
 * holder and four live state holders, not snapshots, so returnFromMineSubScreen works on their
 * values as they are at call time.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction2(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreen,
            pendingAvatarCropUriDelegate = pendingAvatarCropUri,
            phoneRebindChallengeDelegate = phoneRebindChallenge,
            mineSubScreenHistoryDelegate = mineSubScreenHistory,
        )
    }
}
