package com.belretix.selfmediastats.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Equality compares owner, name, signature and receiver only, so instances holding different
 * MutableState objects still compare equal.
 */
@Suppress("FunctionName")
private class ReturnFromMineSubScreenReference2(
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
        // Arguments go by name, so reordering the fields cannot swap two same-typed MutableState
        // values, and every argument must still match a descriptor parameter.
        returnFromMineSubScreen(
            authFlowStateHolder = authFlowStateHolder,
            mineSubScreenState = mineSubScreenState,
            pendingAvatarCropUriState = pendingAvatarCropUriState,
            phoneRebindChallengeState = phoneRebindChallengeState,
            mineSubScreenHistoryState = mineSubScreenHistoryState,
        )
    }
}
