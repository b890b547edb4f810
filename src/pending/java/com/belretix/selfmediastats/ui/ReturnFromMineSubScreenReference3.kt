package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Arity 0 because every argument comes from the stored fields and the caller supplies nothing,
 * which matches () -> Unit.
 */
@Suppress("FunctionName")
private class ReturnFromMineSubScreenReference3(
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
        // Each MutableState is passed by reference, so changes made by returnFromMineSubScreen
        // land in the caller's states, not in copies.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenState = mineSubScreenState,
            pendingAvatarCropUriState = pendingAvatarCropUriState,
            phoneRebindChallengeState = phoneRebindChallengeState,
            mineSubScreenHistoryState = mineSubScreenHistoryState,
        )
    }
}
