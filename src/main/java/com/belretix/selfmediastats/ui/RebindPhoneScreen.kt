package com.belretix.selfmediastats.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import kotlinx.coroutines.delay

/**
 * Phone rebind in two steps: current password and new phone, then the SMS code once [challenge]
 * is set. The typed values live in the auth flow's rebind state, so they survive recomposition;
 * back from the code step returns to the first step through [onResetMessage].
 */
@Composable
internal fun RebindPhoneScreen(
    session: UserSession,
    challenge: SmsCodeChallenge?,
    padding: PaddingValues,
    saving: Boolean,
    message: String?,
    authFlowStateHolder: AuthFlowViewModel,
    onBack: () -> Unit,
    onResetMessage: () -> Unit,
    onSendCode: (String, String) -> Unit,
    onConfirmCode: (String, String, String) -> Unit,
) {
    val retainedState = authFlowStateHolder.phoneRebindState
    // A form kept for another account is not shown to this one.
    LaunchedEffect(session.userId) {
        if (retainedState.value.userId != session.userId) {
            authFlowStateHolder.clearPhoneRebind(session.userId)
        }
    }
    // Each new challenge starts its resend countdown and an empty code.
    LaunchedEffect(challenge) {
        if (retainedState.value.challenge != challenge) {
            retainedState.value = retainedState.value.copy(
                challenge = challenge,
                code = "",
                retrySeconds = challenge?.retryAfterSeconds ?: 0,
            )
        }
    }
    val form = retainedState.value
    val retrySeconds = form.retrySeconds
    LaunchedEffect(retrySeconds) {
        if (retainedState.value.retrySeconds > 0) {
            delay(1_000L)
            retainedState.value = retainedState.value.copy(retrySeconds = retainedState.value.retrySeconds - 1)
        }
    }
    val isBusy = saving || authFlowStateHolder.isAnyAuthOperationBusy(
        AuthOperation.PhoneRebindRequest,
        AuthOperation.PhoneRebindConfirm,
    )
    val isVerificationStep = challenge != null
    val canRequest = !isBusy && form.currentPassword.isNotEmpty() && form.newPhone.length == 11
    val canConfirm = !isBusy && challenge != null && form.code.length == AUTH_FLOW_SMS_CODE_LENGTH
    BackHandler(enabled = isVerificationStep && !isBusy, onBack = onResetMessage)
    UnifiedMineScaffold(title = "换绑手机号", padding = padding, onBack = onBack) {
        item(key = "rebind_status") { RebindStatusBanner(isVerificationStep, challenge)(this) }
        item(key = "rebind_form") {
            RebindPhoneItemContent(
                isVerificationStep, form.currentPassword, isBusy, retainedState, session, onSendCode,
                form.newPhone, canRequest, challenge, form.retrySeconds, onConfirmCode, form.code,
                canConfirm, message
            )(this)
        }
    }
}
