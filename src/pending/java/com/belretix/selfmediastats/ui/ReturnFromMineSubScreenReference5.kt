package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * The descriptor must list exactly the five parameter types passed in invoke, so changing the
 * parameters of returnFromMineSubScreen means updating it here.
 */
@Suppress("FunctionName")
private class ReturnFromMineSubScreenReference5(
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
        // mineSubScreenHistoryState holds a read-only List, so a history change must assign a new
        // list value.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenState = mineSubScreenState,
            pendingAvatarCropUriState = pendingAvatarCropUriState,
            phoneRebindChallengeState = phoneRebindChallengeState,
            mineSubScreenHistoryState = mineSubScreenHistoryState,
        )
    }
}
