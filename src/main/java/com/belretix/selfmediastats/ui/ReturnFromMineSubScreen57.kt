/*
 * Captures the auth-flow view model plus the sub-screen, history, avatar-crop Uri and
 * rebind-challenge states as one no-argument callback that delegates to returnFromMineSubScreen.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreen57(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenDelegate: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriDelegate: MutableState<Uri?>,
    private val phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>
) : () -> Unit {
    /**
     * Named arguments keep the four MutableState parameters paired correctly, since two share the
     * MineSubScreen type family and could be swapped silently.
     */
    override fun invoke() {
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreenDelegate,
            pendingAvatarCropUriDelegate = pendingAvatarCropUriDelegate,
            phoneRebindChallengeDelegate = phoneRebindChallengeDelegate,
            mineSubScreenHistoryDelegate = mineSubScreenHistoryDelegate
        )
    }
}
