/*
 * Runs a three-step password reset in Compose: phone number with a graphic captcha, then an SMS
 * code, then a new password. All flow state sits in holders read from AuthFlowViewModel, and the
 * screen composable renders one step composable per PasswordResetStep. Each submit is sent to the
 * view model as a protected-action request, and executeProtected calls the injected suspend
 * callbacks only when the view model answers with ExecuteProtected. System back and sheet
 * dismissal share passwordResetHandleBack, while a reload counter and two LaunchedEffects fetch
 * captchas and count down the resend delay. Pure predicates at the top decide when each step's
 * button is enabled.
 */
package com.belretix.selfmediastats.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import com.belretix.selfmediastats.account.GraphicCaptcha
import com.belretix.selfmediastats.account.PasswordResetVerification
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.network.toUserFacingMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Enables the request-code button: false while busy, and otherwise the phone needs at least 11
 * characters and the captcha answer exactly 4. For example, an 11-character phone with answer
 * "ab12" passes, while a 3-character answer fails. The button also requires cloudConfigured, which
 * the caller checks.
 */
internal fun passwordResetPhoneCanSubmit(
    phone: String,
    captchaAnswer: String,
    isBusy: Boolean
): Boolean = !isBusy && phone.length >= 11 && captchaAnswer.length == 4

/**
 * True when not busy and the code, after normalizeDefaultAuthVerificationCode, has exactly
 * AUTH_FLOW_SMS_CODE_LENGTH characters. The stored code was already normalized on input and is
 * normalized again before it is counted.
 */
internal fun passwordResetCodeCanSubmit(code: String, isBusy: Boolean): Boolean = !isBusy &&
    normalizeDefaultAuthVerificationCode(code).length == AUTH_FLOW_SMS_CODE_LENGTH

/**
 * Builds the phone-and-captcha state used when leaving the SMS step. Captcha, challenge, code,
 * both password fields, the reset token and the countdown are cleared, and the phone survives only
 * when keepPhone is true. Setting retrySeconds to 0 also stops the countdown effect from ticking
 * further. Fields not listed keep their values through copy.
 */
internal fun passwordResetReturnToCaptcha(
    state: PasswordResetUiState,
    keepPhone: Boolean
): PasswordResetUiState = state.copy(
    step = PasswordResetStep.PhoneCaptcha,
    phone = if (keepPhone) state.phone else "",
    captchaId = "",
    captchaAnswer = "",
    challenge = null,
    code = "",
    newPassword = "",
    confirmation = "",
    passwordResetToken = "",
    retrySeconds = 0
)

/**
 * Enables the final submit. It needs: not busy, a non-blank token from the verify step, 6 to 32
 * characters, at least one letter and one digit (Unicode-aware Char checks), and an exact match
 * with the confirmation. For example, "abc123" confirmed as "abc123" passes, "abcdef" fails the
 * digit rule, and "ab1" fails the length rule. The first three password rules are the ones the
 * rule chips display.
 */
internal fun passwordResetPasswordCanSubmit(
    password: String,
    confirmation: String,
    passwordResetToken: String,
    isBusy: Boolean
): Boolean = !isBusy &&
    passwordResetToken.isNotBlank() &&
    password.length in 6..32 &&
    password.any(Char::isLetter) &&
    password.any(Char::isDigit) &&
    password == confirmation

/**
 * Hosts the whole reset flow on a sheet over an inert login backdrop. The four suspend callbacks
 * do the remote work and are invoked only from executeProtected and the captcha load effect.
 * onBack leaves the flow from the first step. Flow state comes from stateHolder, so it outlives
 * this composable, while the focus requester and keep-message flag live only in this composition.
 */
@Composable
internal fun PasswordResetScreen(
    cloudConfigured: Boolean,
    onLoadCaptcha: suspend () -> GraphicCaptcha,
    onRequestCode: suspend (String, String, String) -> SmsCodeChallenge,
    onVerifyCode: suspend (String, String, String) -> PasswordResetVerification,
    onComplete: suspend (String, String, String) -> Unit,
    onBack: () -> Unit,
    onSuccess: () -> Unit,
    onAgreementChanged: (Boolean) -> Unit,
    stateHolder: AuthFlowViewModel,
    modifier: Modifier = Modifier
) {
    val resetState = stateHolder.passwordResetState
    val defaultState = stateHolder.defaultAuthState
    val captchaImage = stateHolder.passwordResetCaptchaImage
    val captchaReloadVersion = stateHolder.passwordResetCaptchaReloadVersion
    val message = stateHolder.passwordResetMessage
    // Lets a failed code request move the cursor back to the captcha field.
    val captchaFocusRequester = remember { FocusRequester() }
    // Set only after a failed code request, so the reload it triggers keeps that error visible;
    // the load effect reads it once and resets it.
    val keepMessageOnCaptchaReload = remember { mutableStateOf(false) }
    // Busy covers the same four AuthOperation values that the launchAuthOperation calls below are
    // keyed by. Inputs, buttons, the captcha refresh and back handling are all disabled or ignored
    // while it is true.
    val isBusy = stateHolder.isAnyAuthOperationBusy(
        AuthOperation.PasswordResetCaptcha,
        AuthOperation.PasswordResetCodeRequest,
        AuthOperation.PasswordResetCodeVerify,
        AuthOperation.PasswordResetComplete
    )

    // Runs an action the view model has approved. Each branch clears the message, calls the
    // matching suspend callback inside launchAuthOperation with its own AuthOperation, then either
    // advances resetState or shows a user-facing message with a fixed fallback text.
    // CancellationException is rethrown so a cancelled coroutine ends as cancelled instead of
    // showing as an error. Other action kinds do nothing here.
    fun executeProtected(action: PendingProtectedAction) {
        when (action) {
            is PendingProtectedAction.RequestPasswordResetCode ->
                stateHolder.launchAuthOperation(AuthOperation.PasswordResetCodeRequest) {
                    message.value = null
                    try {
                        val challenge = onRequestCode(action.phone, action.captchaId, action.captchaAnswer)
                        // Success moves to the SMS step with an empty code and seeds retrySeconds
                        // from the challenge, which starts the countdown effect. For example,
                        // retryAfterSeconds of 60 keeps the reverify link disabled for about a
                        // minute.
                        resetState.value = resetState.value.copy(
                            step = PasswordResetStep.SmsCode,
                            challenge = challenge,
                            code = "",
                            retrySeconds = challenge.retryAfterSeconds
                        )
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        message.value = error.toUserFacingMessage("验证码发送失败，请重试")
                        // A failed request consumes the captcha, so a fresh one is loaded.
                        resetState.value = resetState.value.copy(
                            captchaId = "",
                            captchaAnswer = ""
                        )
                        // Blanking the image lets the load effect pass its isBlank check. The
                        // version bump relaunches the effect even though its step key has not
                        // changed.
                        captchaImage.value = ""
                        // Stops that reload from clearing the error message just set.
                        keepMessageOnCaptchaReload.value = true
                        captchaReloadVersion.intValue += 1
                        // Puts the cursor on the now-empty captcha field so the user can type the
                        // answer for the new image.
                        captchaFocusRequester.requestFocus()
                    }
                }

            is PendingProtectedAction.VerifyPasswordResetCode ->
                stateHolder.launchAuthOperation(AuthOperation.PasswordResetCodeVerify) {
                    message.value = null
                    try {
                        val verification = onVerifyCode(action.phone, action.challengeId, action.code)
                        // Success stores the token needed by the final step, and both password
                        // fields start empty. Challenge and code stay in state, so stepping back
                        // from the password step returns to a filled-in code step.
                        resetState.value = resetState.value.copy(
                            step = PasswordResetStep.NewPassword,
                            passwordResetToken = verification.passwordResetToken,
                            newPassword = "",
                            confirmation = ""
                        )
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        // The step stays SmsCode, so the user can correct the code and verify
                        // again.
                        message.value = error.toUserFacingMessage("验证码校验失败，请重试")
                    }
                }

            is PendingProtectedAction.CompletePasswordReset ->
                stateHolder.launchAuthOperation(AuthOperation.PasswordResetComplete) {
                    message.value = null
                    try {
                        // markPasswordResetCompleted runs only after onComplete returns normally;
                        // a thrown error leaves the user on the password step with a message.
                        onComplete(action.phone, action.passwordResetToken, action.newPassword)
                        markPasswordResetCompleted()
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        message.value = error.toUserFacingMessage("密码重置失败，请重试")
                    }
                }

            else -> Unit
        }
    }

    // Only ExecuteProtected carries work to run here; null and every other effect are ignored by
    // this screen.
    fun handleProtectedEffect(effect: DefaultLoginEffect?) {
        if (effect is DefaultLoginEffect.ExecuteProtected) {
            executeProtected(effect.action)
        }
    }

    // Entry point for the three submit buttons. It returns early on the isBusy value captured at
    // composition, sends the action to the view model as RequestProtectedAction, and executes it
    // only if the returned effect is ExecuteProtected.
    fun requestProtected(action: PendingProtectedAction) {
        if (isBusy) return
        handleProtectedEffect(
            stateHolder.dispatchDefaultLogin(DefaultLoginEvent.RequestProtectedAction(action))
        )
    }

    // Calls onAgreementChanged only when the value differs from the stored termsAccepted, so
    // repeating the current value does not notify twice. The AgreementChanged event is dispatched
    // either way, and its effect goes through the same handler as a submit, so an ExecuteProtected
    // answer starts that action from here.
    fun updateAgreement(accepted: Boolean) {
        if (accepted != defaultState.value.termsAccepted) {
            onAgreementChanged(accepted)
        }
        handleProtectedEffect(
            stateHolder.dispatchDefaultLogin(DefaultLoginEvent.AgreementChanged(accepted))
        )
    }

    // Always intercepts system back so it steps through the flow instead of closing the screen.
    // The shared handler ignores presses while busy.
    BackHandler(enabled = true) {
        passwordResetHandleBack(
            isBusy,
            stateHolder,
            onBack,
            resetState,
            captchaImage,
            message,
            captchaReloadVersion
        )
    }

    // Read during composition so the effects below restart whenever these values change.
    val step = resetState.value.step
    val retrySeconds = resetState.value.retrySeconds
    // Loads a captcha whenever the phone step is shown without one.
    LaunchedEffect(step, captchaReloadVersion.intValue, cloudConfigured) {
        // The keys alone are not enough: the image must also be blank, so a key change while an
        // image is shown does not replace it. Nothing loads until cloudConfigured is true.
        if (resetState.value.step == PasswordResetStep.PhoneCaptcha &&
            cloudConfigured &&
            captchaImage.value.isBlank()
        ) {
            // A stale error is cleared before loading begins, except the one just shown for a
            // failed code request. A load failure then replaces it with its own message.
            if (keepMessageOnCaptchaReload.value) {
                keepMessageOnCaptchaReload.value = false
            } else {
                message.value = null
            }
            // Success stores the new captcha id with an empty answer, then the image. A failure
            // leaves the image blank, and the user's refresh tap bumps the version to try again.
            stateHolder.launchAuthOperation(AuthOperation.PasswordResetCaptcha) {
                try {
                    val captcha = onLoadCaptcha()
                    resetState.value = resetState.value.copy(
                        captchaId = captcha.captchaId,
                        captchaAnswer = ""
                    )
                    captchaImage.value = captcha.imageBase64
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    message.value = error.toUserFacingMessage("图形验证码加载失败，请重试")
                }
            }
        }
    }
    // Counts down one second per run. Each decrement changes the key, which cancels and relaunches
    // this effect, so 3 becomes 2, 1 and 0, and then it stops. Leaving the SMS step through
    // passwordResetReturnToCaptcha sets the value to 0, which ends the count.
    LaunchedEffect(retrySeconds) {
        if (resetState.value.retrySeconds > 0) {
            delay(1_000L)
            resetState.value = resetState.value.copy(retrySeconds = resetState.value.retrySeconds - 1)
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .testTag("password_reset_screen"),
        contentAlignment = Alignment.TopStart
    ) {
        // Inert login backdrop behind the sheet, hidden from accessibility services.
        DefaultLoginEntry(
            false,
            defaultState.value.termsAccepted,
            defaultState.value.agreementFeedbackVersion,
            null,
            {},
            {},
            {},
            {},
            Modifier.clearAndSetSemantics { },
            false
        )

        // Dismissing the sheet runs the same back logic as the system back button, so it steps
        // back one stage rather than always closing. It is disabled while busy.
        LoginSheet(
            title = passwordResetTitle(resetState.value.step),
            dismissEnabled = !isBusy,
            onDismiss = {
                passwordResetHandleBack(
                    isBusy,
                    stateHolder,
                    onBack,
                    resetState,
                    captchaImage,
                    message,
                    captchaReloadVersion
                )
            }
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                horizontalAlignment = Alignment.Start
            ) {
                // Exactly one step composable is shown. Each input callback normalizes or
                // truncates its value, writes it into resetState, and reports the edit through
                // passwordResetProtectedInputChanged.
                when (resetState.value.step) {
                    PasswordResetStep.PhoneCaptcha -> PasswordResetPhoneStep(
                        state = resetState.value,
                        captchaImage = captchaImage.value,
                        cloudConfigured = cloudConfigured,
                        isBusy = isBusy,
                        captchaFocusRequester = captchaFocusRequester,
                        onPhoneChanged = { value ->
                            resetState.value = resetState.value.copy(
                                phone = normalizeDefaultAuthPhone(value)
                            )
                            passwordResetProtectedInputChanged(stateHolder, message)
                        },
                        onCaptchaAnswerChanged = { value ->
                            resetState.value = resetState.value.copy(
                                captchaAnswer = normalizeDefaultGraphicCaptcha(value)
                            )
                            passwordResetProtectedInputChanged(stateHolder, message)
                        },
                        onReloadCaptcha = {
                            if (!isBusy) {
                                // Refresh is ignored while busy. Otherwise it clears the old id
                                // and answer, blanks the image and bumps the version, so the load
                                // effect runs again on the same step.
                                passwordResetProtectedInputChanged(stateHolder, message)
                                resetState.value = resetState.value.copy(
                                    captchaId = "",
                                    captchaAnswer = ""
                                )
                                captchaImage.value = ""
                                captchaReloadVersion.intValue += 1
                            }
                        },
                        onRequestCode = {
                            requestProtected(
                                PendingProtectedAction.RequestPasswordResetCode(
                                    resetState.value.phone,
                                    resetState.value.captchaId,
                                    resetState.value.captchaAnswer
                                )
                            )
                        }
                    )

                    PasswordResetStep.SmsCode -> PasswordResetCodeStep(
                        state = resetState.value,
                        isBusy = isBusy,
                        onCodeChanged = { value ->
                            resetState.value = resetState.value.copy(
                                code = normalizeDefaultAuthVerificationCode(value)
                            )
                            passwordResetProtectedInputChanged(stateHolder, message)
                        },
                        onChangePhone = {
                            passwordResetReturnToPhoneStep(
                                stateHolder,
                                resetState,
                                captchaImage,
                                message,
                                captchaReloadVersion,
                                false
                            )
                        },
                        onReverifyAndSend = {
                            passwordResetReturnToPhoneStep(
                                stateHolder,
                                resetState,
                                captchaImage,
                                message,
                                captchaReloadVersion,
                                true
                            )
                        },
                        onVerifyCode = {
                            val challengeId = resetState.value.challenge?.challengeId
                            if (challengeId != null) {
                                // With no challenge id there is nothing to verify against, so the
                                // tap does nothing; the verify button is disabled in that case as
                                // well.
                                requestProtected(
                                    PendingProtectedAction.VerifyPasswordResetCode(
                                        resetState.value.phone,
                                        challengeId,
                                        resetState.value.code
                                    )
                                )
                            }
                        }
                    )

                    // Both password inputs are cut to 32 characters as typed, matching the upper
                    // bound in passwordResetPasswordCanSubmit. Pasting 40 characters keeps the
                    // first 32.
                    PasswordResetStep.NewPassword -> PasswordResetPasswordStep(
                        state = resetState.value,
                        isBusy = isBusy,
                        onPasswordChanged = { value ->
                            resetState.value = resetState.value.copy(newPassword = value.take(32))
                            passwordResetProtectedInputChanged(stateHolder, message)
                        },
                        onConfirmationChanged = { value ->
                            resetState.value = resetState.value.copy(confirmation = value.take(32))
                            passwordResetProtectedInputChanged(stateHolder, message)
                        },
                        onComplete = {
                            requestProtected(
                                PendingProtectedAction.CompletePasswordReset(
                                    resetState.value.phone,
                                    resetState.value.passwordResetToken,
                                    resetState.value.newPassword
                                )
                            )
                        }
                    )
                }

                // Null or blank messages render nothing. The assertive live region makes screen
                // readers announce a new error at once.
                val uiMessage = message.value
                if (!uiMessage.isNullOrBlank()) {
                    Text(
                        text = uiMessage,
                        modifier = Modifier
                            .semantics { liveRegion = LiveRegionMode.Assertive }
                            .testTag("password_reset_message"),
                        color = SmjAppColors.stateDanger,
                        style = SmjAppTextStyles.caption
                    )
                }

                // Checkbox changes go through updateAgreement, so toggling may also run an action
                // the view model releases.
                AuthAgreementFooter(
                    checked = defaultState.value.termsAccepted,
                    enabled = !isBusy,
                    onCheckedChange = ::updateAgreement,
                    checkboxTestTag = "password_reset_agreement_checkbox",
                    attentionToken = defaultState.value.agreementFeedbackVersion
                )
            }
        }
    }
}

/**
 * Called on every edit: it tells the view model that protected input changed and clears any error,
 * so a stale message never stays under changed input.
 */
private fun passwordResetProtectedInputChanged(
    model: AuthFlowViewModel,
    message: MutableState<String?>
) {
    model.dispatchDefaultLogin(DefaultLoginEvent.ProtectedInputChanged())
    message.value = null
}

/**
 * Shared by the change-phone link (keepPhone false), reverify-and-send (true) and back from the
 * SMS step (true). It cancels any pending protected action before resetting state. Blanking the
 * image and bumping the version make the load effect fetch a fresh captcha for the phone step.
 */
private fun passwordResetReturnToPhoneStep(
    model: AuthFlowViewModel,
    resetState: MutableState<PasswordResetUiState>,
    captchaImage: MutableState<String>,
    message: MutableState<String?>,
    captchaReloadVersion: MutableIntState,
    keepPhone: Boolean
) {
    model.cancelPendingProtectedAction()
    resetState.value = passwordResetReturnToCaptcha(resetState.value, keepPhone)
    captchaImage.value = ""
    message.value = null
    captchaReloadVersion.intValue += 1
}

/**
 * Walks back one step. The phone step leaves through onBack, and the SMS step returns to the phone
 * step with the phone kept. The password step returns to the SMS step with both password fields
 * cleared but token, challenge and code kept. Presses while busy are dropped, and any pending
 * protected action is cancelled before the step changes.
 */
private fun passwordResetHandleBack(
    isBusy: Boolean,
    model: AuthFlowViewModel,
    onBack: () -> Unit,
    resetState: MutableState<PasswordResetUiState>,
    captchaImage: MutableState<String>,
    message: MutableState<String?>,
    captchaReloadVersion: MutableIntState
) {
    if (isBusy) return
    model.cancelPendingProtectedAction()
    when (resetState.value.step) {
        PasswordResetStep.PhoneCaptcha -> onBack()
        PasswordResetStep.SmsCode -> passwordResetReturnToPhoneStep(
            model,
            resetState,
            captchaImage,
            message,
            captchaReloadVersion,
            true
        )

        PasswordResetStep.NewPassword -> {
            resetState.value = resetState.value.copy(
                step = PasswordResetStep.SmsCode,
                newPassword = "",
                confirmation = ""
            )
            message.value = null
        }
    }
}

/**
 * The phone and SMS steps share one title; only the new-password step has its own.
 */
private fun passwordResetTitle(step: PasswordResetStep): String = when (step) {
    PasswordResetStep.PhoneCaptcha,
    PasswordResetStep.SmsCode -> "找回密码"

    PasswordResetStep.NewPassword -> "设置新密码"
}

/**
 * Step one: phone and captcha inputs plus the request button, which needs cloudConfigured as well
 * as passwordResetPhoneCanSubmit. The captcha field carries the focus requester used after a
 * failed code request, and the image gets onReloadCaptcha as its refresh action.
 */
@Composable
private fun PasswordResetPhoneStep(
    state: PasswordResetUiState,
    captchaImage: String,
    cloudConfigured: Boolean,
    isBusy: Boolean,
    captchaFocusRequester: FocusRequester,
    onPhoneChanged: (String) -> Unit,
    onCaptchaAnswerChanged: (String) -> Unit,
    onReloadCaptcha: () -> Unit,
    onRequestCode: () -> Unit
) {
    AuthFlowStepIndicator("1 / 3")
    AuthFlowCompactField(
        value = state.phone,
        onValueChange = onPhoneChanged,
        enabled = !isBusy,
        placeholder = "请输入 11 位手机号",
        label = "手机号",
        modifier = Modifier.testTag("password_reset_phone"),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next
        )
    )
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AuthFlowCompactField(
            value = state.captchaAnswer,
            onValueChange = onCaptchaAnswerChanged,
            enabled = !isBusy,
            placeholder = "4 位字符",
            label = "图形验证码，4位字符",
            modifier = Modifier
                .weight(206f)
                .focusRequester(captchaFocusRequester)
                .testTag("password_reset_captcha")
        )
        AuthFlowCaptchaImage(
            imageBase64 = captchaImage,
            enabled = !isBusy,
            onRefresh = onReloadCaptcha,
            modifier = Modifier
                .weight(128f)
                .heightIn(min = AuthFlowLayoutSpec.fieldHeight)
                .clip(RoundedCornerShape(SmjAppRadii.authCaptcha))
                .background(SmjAppColors.actionPrimarySoft)
                .testTag("password_reset_captcha_image")
        )
    }
    Text(
        text = "点击图片可刷新",
        modifier = Modifier.fillMaxWidth(),
        color = SmjAppColors.textTertiary,
        textAlign = TextAlign.Start,
        style = SmjAppTextStyles.micro
    )
    Text(
        text = "验证通过后可设置新密码",
        modifier = Modifier.fillMaxWidth(),
        color = SmjAppColors.textSecondary,
        textAlign = TextAlign.Center,
        style = SmjAppTextStyles.caption
    )
    AuthFlowPrimaryButton(
        text = if (isBusy) "处理中…" else "获取验证码",
        enabled = cloudConfigured &&
            passwordResetPhoneCanSubmit(state.phone, state.captchaAnswer, isBusy),
        onClick = onRequestCode,
        modifier = Modifier.testTag("password_reset_request_code")
    )
}

/**
 * Step two: the masked phone from the challenge (nothing after the prefix when there is no
 * challenge), the code input, the reverify link, the verify button and the change-phone link.
 */
@Composable
private fun PasswordResetCodeStep(
    state: PasswordResetUiState,
    isBusy: Boolean,
    onCodeChanged: (String) -> Unit,
    onChangePhone: () -> Unit,
    onReverifyAndSend: () -> Unit,
    onVerifyCode: () -> Unit
) {
    AuthFlowStepIndicator("2 / 3")
    val maskedPhone = state.challenge?.maskedPhone
    Text(
        text = "验证码已发送至 " + (maskedPhone ?: ""),
        modifier = Modifier.testTag("password_reset_masked_phone"),
        color = SmjAppColors.textSecondary,
        style = SmjAppTextStyles.caption
    )
    AuthFlowCompactField(
        value = state.code,
        onValueChange = onCodeChanged,
        enabled = !isBusy,
        placeholder = "请输入 6 位验证码",
        label = "短信验证码，6位数字",
        modifier = Modifier.testTag("password_reset_code"),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done
        )
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget),
        contentAlignment = Alignment.CenterEnd
    ) {
        // The reverify link is tappable only when not busy and the countdown has reached 0. Its
        // color uses the same condition, so a disabled link looks muted, and while counting the
        // text shows the seconds left.
        Text(
            text = if (state.retrySeconds > 0) {
                "${state.retrySeconds} 秒后可重新验证并发送"
            } else {
                "重新验证并发送"
            },
            modifier = Modifier
                .heightIn(min = SmjAppSizes.touchTarget)
                .clickable(
                    enabled = !isBusy && state.retrySeconds == 0,
                    role = Role.Button,
                    onClick = onReverifyAndSend
                )
                .padding(horizontal = SmjAppSpacing.space8)
                .testTag("password_reset_reverify_and_send"),
            color = if (!isBusy && state.retrySeconds == 0) {
                SmjAppColors.textLink
            } else {
                SmjAppColors.textTertiary
            },
            style = SmjAppTextStyles.caption
        )
    }
    // Requires a challenge as well as a valid code, matching the null check in the screen's
    // onVerifyCode.
    AuthFlowPrimaryButton(
        text = if (isBusy) "验证中…" else "验证并继续",
        enabled = state.challenge != null && passwordResetCodeCanSubmit(state.code, isBusy),
        onClick = onVerifyCode,
        modifier = Modifier.testTag("password_reset_verify_code")
    )
    // Returns to the phone step with the phone cleared, unlike reverify-and-send, which keeps it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget)
            .clickable(enabled = !isBusy, role = Role.Button, onClick = onChangePhone)
            .testTag("password_reset_change_phone"),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "返回修改手机号",
            color = if (isBusy) SmjAppColors.textTertiary else SmjAppColors.textLink,
            textAlign = TextAlign.Center,
            style = SmjAppTextStyles.caption
        )
    }
}

/**
 * Step three: two password fields, each with its own show/hide toggle, three live rule chips and
 * the submit button.
 */
@Composable
private fun PasswordResetPasswordStep(
    state: PasswordResetUiState,
    isBusy: Boolean,
    onPasswordChanged: (String) -> Unit,
    onConfirmationChanged: (String) -> Unit,
    onComplete: () -> Unit
) {
    // rememberSaveable keeps each visibility choice across configuration changes. Both start
    // hidden when this step is composed afresh.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    var confirmationVisible by rememberSaveable { mutableStateOf(false) }

    AuthFlowStepIndicator("3 / 3")

    AuthFlowCompactField(
        value = state.newPassword,
        onValueChange = onPasswordChanged,
        enabled = !isBusy,
        placeholder = "请输入6–32位新密码",
        label = "新密码",
        modifier = Modifier.testTag("password_reset_new_password"),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Next
        ),
        visualTransformation = if (passwordVisible) {
            VisualTransformation.None
        } else {
            PasswordVisualTransformation()
        },
        trailingContent = {
            AuthFlowPasswordVisibility(
                visible = passwordVisible,
                enabled = !isBusy,
                onRequestChange = { passwordVisible = !passwordVisible }
            )
        }
    )
    AuthFlowCompactField(
        value = state.confirmation,
        onValueChange = onConfirmationChanged,
        enabled = !isBusy,
        placeholder = "请再次输入新密码",
        label = "确认新密码",
        modifier = Modifier.testTag("password_reset_confirmation"),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done
        ),
        visualTransformation = if (confirmationVisible) {
            VisualTransformation.None
        } else {
            PasswordVisualTransformation()
        },
        trailingContent = {
            AuthFlowPasswordVisibility(
                visible = confirmationVisible,
                enabled = !isBusy,
                onRequestChange = { confirmationVisible = !confirmationVisible }
            )
        }
    )
    Text(
        text = "密码要求",
        color = SmjAppColors.textSecondary,
        style = SmjAppTextStyles.label
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.Top
    ) {
        // The chips check only the new password. Confirmation matching and the token are enforced
        // only by the button's predicate.
        AuthFlowPasswordRuleChip(
            text = "6–32 位",
            isMet = state.newPassword.length in 6..32,
            modifier = Modifier.weight(1f)
        )
        AuthFlowPasswordRuleChip(
            text = "含字母",
            isMet = state.newPassword.any(Char::isLetter),
            modifier = Modifier.weight(1f)
        )
        AuthFlowPasswordRuleChip(
            text = "含数字",
            isMet = state.newPassword.any(Char::isDigit),
            modifier = Modifier.weight(1f)
        )
    }
    AuthFlowPrimaryButton(
        text = if (isBusy) "重设中…" else "重设密码",
        enabled = passwordResetPasswordCanSubmit(
            password = state.newPassword,
            confirmation = state.confirmation,
            passwordResetToken = state.passwordResetToken,
            isBusy = isBusy
        ),
        onClick = onComplete,
        modifier = Modifier.testTag("password_reset_complete")
    )
    Text(
        text = "重置成功后，所有已登录设备将退出",
        modifier = Modifier.fillMaxWidth(),
        color = SmjAppColors.textSecondary,
        textAlign = TextAlign.Center,
        style = SmjAppTextStyles.caption
    )
}
