package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Unbound reference: the owner is Intrinsics.Kotlin and no receiver is passed, so the five states
 * are held as fields instead.
 */
@Suppress("FunctionName")
private class ReturnFromMineSubScreenReference1(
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
        // The states are read inside returnFromMineSubScreen, so it sees their values at call
        // time, not at construction.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenState = mineSubScreenState,
            pendingAvatarCropUriState = pendingAvatarCropUriState,
            phoneRebindChallengeState = phoneRebindChallengeState,
            mineSubScreenHistoryState = mineSubScreenHistoryState,
        )
    }
}
