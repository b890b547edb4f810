/*
 * Shows account deletion for one SMS challenge as two list items and runs the resend countdown.
 * The form lives in the auth flow's accountDeletionState, which this screen both reads and writes.
 * The countdown effect lowers retrySeconds, and AccountDeletionContent receives the same state to
 * edit the code. The caller's sending and submitting flags together block confirmation and mark
 * which request is running.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.belretix.selfmediastats.account.SmsCodeChallenge
import kotlinx.coroutines.delay

/**
 * Account deletion for one SMS challenge: the banner with the masked phone, then the warning, the
 * code and the confirm button. The code and countdown live in the auth flow's deletion state.
 */
@Composable
internal fun AccountDeletionScreen(
    challenge: SmsCodeChallenge,
    padding: PaddingValues,
    sending: Boolean,
    submitting: Boolean,
    message: String?,
    authFlowStateHolder: AuthFlowViewModel,
    onBack: () -> Unit,
    onSendCode: () -> Unit,
    onConfirmDeletion: (String, String) -> Unit,
) {
    val state = authFlowStateHolder.accountDeletionState
    val form = state.value
    val retrySeconds = form.retrySeconds
    // The effect is keyed on retrySeconds, so each decrement restarts it, and it ticks once a
    // second until zero; 60 runs sixty times and stops at 0. Reading state.value inside, not the
    // captured form, uses the latest form after the delay.
    LaunchedEffect(retrySeconds) {
        if (state.value.retrySeconds > 0) {
            delay(1_000L)
            state.value = state.value.copy(retrySeconds = state.value.retrySeconds - 1)
        }
    }
    val isBusy = sending || submitting
    val canConfirm = !isBusy && form.code.length == AUTH_FLOW_SMS_CODE_LENGTH
    UnifiedMineScaffold(title = "注销账号", padding = padding, onBack = onBack) {
        item(key = "account_deletion_banner") { AccountDeletionBanner(challenge)(this) }
        item(key = "account_deletion_form") {
            SmjMineGroup {
                AccountDeletionContent(
                    challenge = challenge,
                    code = form.code,
                    message = message,
                    retrySeconds = form.retrySeconds,
                    isBusy = isBusy,
                    isRequestBusy = sending,
                    isConfirmBusy = submitting,
                    canConfirm = canConfirm,
                    state = state,
                    onResend = onSendCode,
                    onConfirm = onConfirmDeletion,
                )
            }
        }
    }
}
