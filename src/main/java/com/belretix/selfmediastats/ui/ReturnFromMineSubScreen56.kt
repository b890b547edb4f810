/*
 * Holds the auth-flow view model and four Compose state holders for the current sub-screen, its
 * history, a pending avatar crop Uri and a phone rebind challenge, and hands all five to
 * returnFromMineSubScreen when invoked.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreen56(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenDelegate: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriDelegate: MutableState<Uri?>,
    private val phoneRebindChallengeDelegate: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryDelegate: MutableState<List<MineSubScreen>>
) : () -> Unit {
    /**
     * The holders are references, so any changes returnFromMineSubScreen makes land in the same
     * MutableState objects that compositions read.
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
