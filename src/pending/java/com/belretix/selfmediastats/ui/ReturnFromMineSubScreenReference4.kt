package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * "\$" keeps the dollar sign literal, because without it Kotlin would parse
 * $returnFromMineSubScreen as a string template.
 */
@Suppress("FunctionName")
private class ReturnFromMineSubScreenReference4(
    private val authFlowStateHolder: AuthFlowViewModel,
    private val mineSubScreenState: MutableState<MineSubScreen>,
    private val pendingAvatarCropUriState: MutableState<Uri?>,
    private val phoneRebindChallengeState: MutableState<SmsCodeChallenge?>,
    private val mineSubScreenHistoryState: MutableState<List<MineSubScreen>>,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "returnFromMineSubScreen",
    "SelfMediaStatsApp\$returnFromMineSubScreen(Lcom/belretix/selfmediastats/ui/AuthFlowViewModel;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
    0,
),
    () -> Unit {
    override fun invoke() {
        // pendingAvatarCropUriState and phoneRebindChallengeState may hold null, and this wrapper
        // passes the holders without unwrapping them.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenState = mineSubScreenState,
            pendingAvatarCropUriState = pendingAvatarCropUriState,
            phoneRebindChallengeState = phoneRebindChallengeState,
            mineSubScreenHistoryState = mineSubScreenHistoryState,
        )
    }
}
