/*
 * Holds the auth flow view model and four Compose states so that a Mine sub-screen back action can
 * be passed around as a plain () -> Unit.
 */
package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

private class ReturnFromMineSubScreenAction25(
    private val authFlowViewModel: AuthFlowViewModel,
    private val mineSubScreen: MutableState<MineSubScreen>,
    private val pendingAvatarCropUri: MutableState<Uri?>,
    private val phoneRebindChallenge: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistory: MutableState<List<MineSubScreen>>,
) : () -> Unit {
    override fun invoke() {
        // Unlike the avatar-crop variant, nothing is cleared first, and pendingAvatarCropUri goes
        // through as it stands.
        returnFromMineSubScreen(authFlowViewModel, mineSubScreen, pendingAvatarCropUri, phoneRebindChallenge, mineSubScreenHistory)
    }
}
