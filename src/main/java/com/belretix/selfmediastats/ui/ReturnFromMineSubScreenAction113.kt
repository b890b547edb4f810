/*
 * Packages returnFromMineSubScreen as a no-argument callback over one auth flow view model plus
 * the sub-screen, navigation history, avatar-crop and phone-rebind holders.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction113(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>
) : () -> Unit {
    override fun invoke() {
        // The holders are handed over as ...Delegate parameters, so the callee reads their current
        // contents and writes back into the shared objects.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreen,
            pendingAvatarCropUriDelegate = pendingAvatarCropUri,
            phoneRebindChallengeDelegate = phoneRebindChallenge,
            mineSubScreenHistoryDelegate = mineSubScreenHistory
        )
    }
}
