/*
 * Gives returnFromMineSubScreen the shape of a () -> Unit, capturing the auth flow view model
 * together with the sub-screen, history, avatar-crop and phone-rebind state holders.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class ReturnFromMineSubScreenAction108(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>
) : () -> Unit {
    override fun invoke() {
        // Passing the holders themselves as ...Delegate arguments means values the callee stores
        // through them are seen by everyone holding those objects.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenDelegate = mineSubScreen,
            pendingAvatarCropUriDelegate = pendingAvatarCropUri,
            phoneRebindChallengeDelegate = phoneRebindChallenge,
            mineSubScreenHistoryDelegate = mineSubScreenHistory
        )
    }
}
