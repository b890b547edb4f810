/*
 * Turns login-screen events into a new immutable UI state and an optional effect, and renders
 * either the password-reset flow or the main auth screen. `reduceDefaultLoginState` is the entry
 * point for events. Actions that need the terms agreement pass through `requestProtectedAction`.
 * If the terms are not accepted, that function parks the action as pending and shows the prompt;
 * otherwise `continueProtectedAction` picks the next step and effect. Accepting the terms later
 * resumes the parked action. Each route (entry, phone, password) has its own message field, and
 * transitions clear only the messages they affect. The normalizers and `CanSubmit` predicates
 * clean raw input and decide whether a form may be sent.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.belretix.selfmediastats.account.GraphicCaptcha
import com.belretix.selfmediastats.account.OneClickLoginFailure
import com.belretix.selfmediastats.account.OneClickLoginFailureReason
import com.belretix.selfmediastats.account.OneClickLoginResult
import com.belretix.selfmediastats.account.PasswordResetVerification
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession

/**
 * Back is consumed in two cases: any step other than `Entry`, or `Entry` with the fallback
 * showing. Only at `Entry` with no fallback does it return false, leaving the back press to the
 * caller.
 */
internal fun shouldConsumeDefaultAuthBack(
    step: DefaultAuthStep,
    oneClickFallbackVisible: Boolean,
): Boolean = step != DefaultAuthStep.Entry || oneClickFallbackVisible

/**
 * Pure reducer: it builds every result with `copy`, so the input state is never changed. An effect
 * is attached only when a protected action actually proceeds.
 */
internal fun reduceDefaultLoginState(
    state: DefaultLoginUiState,
    event: DefaultLoginEvent,
): DefaultLoginTransition = when (event) {
    is DefaultLoginEvent.RequestProtectedAction -> state.requestProtectedAction(event.action)
    is DefaultLoginEvent.AgreementChanged -> {
        // Accepting hides the prompt and resets the feedback counter to 0. Unchecking leaves both
        // exactly as they were.
        val withAgreement = state.copy(
            termsAccepted = event.accepted,
            agreementPromptVisible = if (event.accepted) false else state.agreementPromptVisible,
            agreementFeedbackVersion = if (event.accepted) 0 else state.agreementFeedbackVersion,
        )
        // The pending action resumes only when the agreement goes from false to true. For example,
        // tapping one-click while unaccepted parks `OneClick`; checking the box then yields
        // `LaunchOneClick`. A repeated accepted=true event changes nothing.
        if (event.accepted && !state.termsAccepted) {
            // With nothing pending, accepting just returns the updated state and no effect.
            state.pendingProtectedAction?.let { action ->
                withAgreement.continueProtectedAction(action)
            } ?: DefaultLoginTransition(withAgreement)
        } else {
            DefaultLoginTransition(withAgreement)
        }
    }
    is DefaultLoginEvent.ProtectedInputChanged -> DefaultLoginTransition(
        state.copy(
            agreementPromptVisible = false,
            agreementFeedbackVersion = 0,
            pendingProtectedAction = null,
        ).let { updated ->
            event.route?.let(updated::clearRouteMessage) ?: updated
        },
    )
    is DefaultLoginEvent.RouteMessageChanged -> DefaultLoginTransition(
        state.withRouteMessage(
            route = event.route,
            message = event.message,
        ),
    )
    // Drops the pending action and prompt but keeps the current step and all route messages.
    DefaultLoginEvent.CancelPendingProtectedAction -> DefaultLoginTransition(
        state.copy(
            agreementPromptVisible = false,
            agreementFeedbackVersion = 0,
            pendingProtectedAction = null,
        ),
    )
    // Moves to the SMS step and clears only the phone message, so entry and password messages
    // survive.
    DefaultLoginEvent.PhoneCodeRequested -> DefaultLoginTransition(
        state.copy(
            step = DefaultAuthStep.OtherPhoneSms,
            agreementPromptVisible = false,
            agreementFeedbackVersion = 0,
            pendingProtectedAction = null,
        ).clearRouteMessage(DefaultLoginMessageRoute.Phone),
    )
    // Returns to `Entry` with the one-click fallback shown and every route message cleared.
    DefaultLoginEvent.OneClickUnavailable -> DefaultLoginTransition(
        state.copy(
            step = DefaultAuthStep.Entry,
            agreementPromptVisible = false,
            agreementFeedbackVersion = 0,
            pendingProtectedAction = null,
            oneClickFallbackVisible = true,
        ).clearAllRouteMessages(),
    )
    // Unlike `OneClickUnavailable`, this hides the fallback and clears only the entry message.
    DefaultLoginEvent.OneClickCancelled -> DefaultLoginTransition(
        state.copy(
            step = DefaultAuthStep.Entry,
            agreementPromptVisible = false,
            agreementFeedbackVersion = 0,
            pendingProtectedAction = null,
            oneClickFallbackVisible = false,
        ).clearRouteMessage(DefaultLoginMessageRoute.Entry),
    )
    // `OtherPhone` needs no agreement, so this always goes straight to `OtherPhoneCaptcha` with
    // `LoadPhoneCaptcha`.
    DefaultLoginEvent.UseOtherPhoneFromFallback ->
        state.requestProtectedAction(PendingProtectedAction.OtherPhone)
    // Produces the same state as `Back`: `Entry`, no fallback, no pending action, no messages.
    DefaultLoginEvent.DismissOneClickFallback -> DefaultLoginTransition(
        state.copy(
            step = DefaultAuthStep.Entry,
            agreementPromptVisible = false,
            agreementFeedbackVersion = 0,
            pendingProtectedAction = null,
            oneClickFallbackVisible = false,
        ).clearAllRouteMessages(),
    )
    DefaultLoginEvent.Back -> DefaultLoginTransition(
        state.copy(
            step = DefaultAuthStep.Entry,
            agreementPromptVisible = false,
            agreementFeedbackVersion = 0,
            pendingProtectedAction = null,
            oneClickFallbackVisible = false,
        ).clearAllRouteMessages(),
    )
}

/**
 * The agreement check comes first, so exempt actions proceed even when the terms are unaccepted.
 * Only a gated action with unaccepted terms is parked.
 */
private fun DefaultLoginUiState.requestProtectedAction(
    action: PendingProtectedAction,
): DefaultLoginTransition = when {
    !requiresAgreement(action) -> continueProtectedAction(action)
    !termsAccepted -> {
        // Each blocked attempt bumps the feedback counter, so two blocked taps give 2. Only the
        // message of the current step's route is cleared, and the step itself does not change.
        DefaultLoginTransition(
            clearRouteMessageForCurrentStep().copy(
                agreementPromptVisible = true,
                agreementFeedbackVersion = agreementFeedbackVersion + 1,
                pendingProtectedAction = action,
            ),
        )
    }
    else -> continueProtectedAction(action)
}

private fun DefaultLoginUiState.continueProtectedAction(
    action: PendingProtectedAction,
): DefaultLoginTransition {
    // Every proceeding action starts from this reset: no prompt, counter 0, nothing pending,
    // fallback hidden, all messages cleared.
    val next = copy(
        agreementPromptVisible = false,
        agreementFeedbackVersion = 0,
        pendingProtectedAction = null,
        oneClickFallbackVisible = false,
    ).clearAllRouteMessages()

    return when (action) {
        // One-click keeps the user on `Entry` and leaves the launch to the caller through the
        // effect.
        PendingProtectedAction.OneClick -> DefaultLoginTransition(
            next.copy(
                step = DefaultAuthStep.Entry,
            ),
            effect = DefaultLoginEffect.LaunchOneClick,
        )
        PendingProtectedAction.OtherPhone -> DefaultLoginTransition(
            next.copy(
                step = DefaultAuthStep.OtherPhoneCaptcha,
            ),
            effect = DefaultLoginEffect.LoadPhoneCaptcha,
        )
        // Password login is only a step change with no effect. Any other action, such as
        // `ForgotPassword`, falls to the `else` branch and is handed to the caller as
        // `ExecuteProtected`.
        PendingProtectedAction.Password -> DefaultLoginTransition(
            next.copy(
                step = DefaultAuthStep.Password,
            ),
        )
        else ->
            DefaultLoginTransition(next, DefaultLoginEffect.ExecuteProtected(action))
    }
}

// Switching to another phone, password login and password recovery never ask for the agreement first.
private fun requiresAgreement(action: PendingProtectedAction): Boolean = when (action) {
    // Any action not listed here, including `OneClick`, falls to `else` and requires the
    // agreement.
    PendingProtectedAction.OtherPhone,
    PendingProtectedAction.Password,
    PendingProtectedAction.ForgotPassword,
    -> false
    else -> true
}

/**
 * The `when` is exhaustive over the steps, and both phone steps share the `Phone` route.
 */
private fun DefaultLoginUiState.clearRouteMessageForCurrentStep(): DefaultLoginUiState {
    val route = when (step) {
        DefaultAuthStep.Entry -> DefaultLoginMessageRoute.Entry
        DefaultAuthStep.OtherPhoneCaptcha,
        DefaultAuthStep.OtherPhoneSms,
        -> DefaultLoginMessageRoute.Phone
        DefaultAuthStep.Password -> DefaultLoginMessageRoute.Password
    }
    return clearRouteMessage(route)
}

private fun DefaultLoginUiState.clearRouteMessage(
    route: DefaultLoginMessageRoute,
): DefaultLoginUiState {
    // Clearing is writing a null message into that route's field.
    return withRouteMessage(route, message = null)
}

/**
 * Each route maps to exactly one message field, and the other two fields are left untouched.
 */
private fun DefaultLoginUiState.withRouteMessage(
    route: DefaultLoginMessageRoute,
    message: String?,
): DefaultLoginUiState = when (route) {
    DefaultLoginMessageRoute.Entry -> copy(entryMessage = message)
    DefaultLoginMessageRoute.Phone -> copy(phoneMessage = message)
    DefaultLoginMessageRoute.Password -> copy(passwordMessage = message)
}

private fun DefaultLoginUiState.clearAllRouteMessages(): DefaultLoginUiState = copy(
    entryMessage = null,
    phoneMessage = null,
    passwordMessage = null,
)

/**
 * Keeps digits and '+', then caps the result at 16 characters. For example, "+86 138-0000-0000"
 * becomes "+8613800000000" (14 characters).
 */
internal fun normalizeDefaultAuthPhone(value: String): String = value
    .filter { character -> character.isDigit() || character == '+' }
    .take(16)

/**
 * Non-digits are removed before truncation, so spaces or dashes never use up code length.
 */
internal fun normalizeDefaultAuthVerificationCode(value: String): String = value
    .filter(Char::isDigit)
    .take(AUTH_FLOW_SMS_CODE_LENGTH)

/**
 * Filters, uppercases, then keeps the first 4 characters, so "ab-3c9" becomes "AB3C".
 */
internal fun normalizeDefaultGraphicCaptcha(value: String): String = value
    .filter(Char::isLetterOrDigit)
    .uppercase()
    .take(4)

/**
 * Only digits count toward the minimum of 11, so "+8613800000000" passes with 13. The captcha
 * answer is not normalized here and must already be exactly 4 characters.
 */
internal fun defaultPhoneCaptchaCanSubmit(
    phone: String,
    captchaAnswer: String,
    cloudConfigured: Boolean,
    isBusy: Boolean,
): Boolean = cloudConfigured &&
    !isBusy &&
    phone.filter(Char::isDigit).length >= 11 &&
    captchaAnswer.length == 4

/**
 * Normalizes the code itself and does not check `cloudConfigured`, unlike the other two
 * predicates.
 */
internal fun defaultPhoneSmsCanSubmit(
    code: String,
    isBusy: Boolean,
): Boolean = !isBusy && normalizeDefaultAuthVerificationCode(code).length == AUTH_FLOW_SMS_CODE_LENGTH

/**
 * The account is trimmed before its length check but the password is not, so spaces count toward
 * the 6-character minimum.
 */
internal fun defaultPasswordLoginCanSubmit(
    account: String,
    password: String,
    cloudConfigured: Boolean,
    isBusy: Boolean,
): Boolean = cloudConfigured &&
    !isBusy &&
    account.trim().length >= 3 &&
    password.length >= 6

/**
 * `stateHolder` owns the reset flags that decide which screen shows. The default phone and
 * one-click lambdas fail immediately when no cloud backend is supplied.
 */
@Composable
internal fun DefaultLoginScreen(
    cloudConfigured: Boolean,
    isBusy: Boolean,
    phone: String,
    onLogin: (String, String?) -> Unit,
    onLoadPasswordResetCaptcha: suspend () -> GraphicCaptcha,
    onRequestPasswordResetCode: suspend (String, String, String) -> SmsCodeChallenge,
    onVerifyPasswordResetCode: suspend (String, String, String) -> PasswordResetVerification,
    onCompletePasswordReset: suspend (String, String, String) -> Unit,
    onPasswordResetSuccess: () -> Unit,
    stateHolder: AuthFlowViewModel,
    modifier: Modifier = Modifier,
    onAgreementChanged: (Boolean) -> Unit = {},
    onOneClickLogin: suspend () -> OneClickLoginResult = {
        OneClickLoginResult.Failure(
            OneClickLoginFailure(
                reason = OneClickLoginFailureReason.EnvironmentUnavailable,
                canRetry = false,
                canUseOtherPhone = false,
            ),
        )
    },
    onLoadPhoneCaptcha: suspend () -> GraphicCaptcha = {
        error("云服务未配置")
    },
    onRequestPhoneSmsCode: suspend (String, String, String) -> SmsCodeChallenge = { _, _, _ ->
        error("云服务未配置")
    },
    onPhoneLogin: suspend (String, String, String, String) -> UserSession = { _, _, _, _ ->
        error("云服务未配置")
    },
) {
    // Delegated property, so assigning it writes back into the view model's state.
    var showPasswordReset by stateHolder.showPasswordReset
    // Read here so the `LaunchedEffect` below restarts whenever the completion flag changes.
    val passwordResetCompletionPending = stateHolder.passwordResetCompletionPending.value
    // Once a finished reset is reported, leave the reset flow and notify the caller.
    LaunchedEffect(passwordResetCompletionPending) {
        // Re-reads the current value, so restarting with the flag false does nothing. The flag is
        // consumed before leaving and notifying, so `onPasswordResetSuccess` fires once per
        // completion.
        if (stateHolder.passwordResetCompletionPending.value) {
            stateHolder.consumePasswordResetCompletion()
            stateHolder.leavePasswordReset()
            onPasswordResetSuccess()
        }
    }
    if (showPasswordReset) {
        // `onSuccess` is empty because completion is handled by the effect above, not by this
        // callback.
        PasswordResetScreen(
            cloudConfigured = cloudConfigured,
            onLoadCaptcha = onLoadPasswordResetCaptcha,
            onRequestCode = onRequestPasswordResetCode,
            onVerifyCode = onVerifyPasswordResetCode,
            onComplete = onCompletePasswordReset,
            onBack = stateHolder::leavePasswordReset,
            onSuccess = {},
            onAgreementChanged = onAgreementChanged,
            stateHolder = stateHolder,
            modifier = modifier,
        )
    } else {
        // Forgot-password is routed here instead of through the reducer; this screen owns
        // switching to the reset flow.
        ConfirmedDefaultAuthScreen(
            cloudConfigured = cloudConfigured,
            isBusy = isBusy,
            phone = phone,
            onLogin = onLogin,
            onAgreementChanged = onAgreementChanged,
            onOneClickLogin = onOneClickLogin,
            onLoadPhoneCaptcha = onLoadPhoneCaptcha,
            onRequestPhoneSmsCode = onRequestPhoneSmsCode,
            onPhoneLogin = onPhoneLogin,
            onForgotPassword = {
                if (!isBusy) {
                    // Stale reset state is cleared before the flow opens, so each reset starts
                    // fresh. Taps while busy are ignored.
                    stateHolder.clearPasswordReset()
                    showPasswordReset = true
                }
            },
            model = stateHolder,
            modifier = modifier,
        )
    }
}
