/*
 * Renders the default sign-in screen and drives its flow. Taps and edits become DefaultLoginEvent
 * values dispatched to AuthFlowViewModel, which may answer with a DefaultLoginEffect. handleEffect
 * turns that effect into a one-click launch, a captcha reload or a protected action run through
 * model.launchAuthOperation. Field values, the current step, the per-route messages and the SMS
 * countdown all live in the model; the composables read them and write edits back through
 * normalizing helpers. The entry is always drawn, and at most one LoginSheet is layered over it
 * (captcha, SMS, password or one-click fallback), chosen from the state's step. A combined busy
 * flag, from the caller plus four phone and one-click operations, disables the actions and
 * dismissals.
 */
package com.belretix.selfmediastats.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import com.belretix.selfmediastats.account.GraphicCaptcha
import com.belretix.selfmediastats.account.OneClickLoginFailureReason
import com.belretix.selfmediastats.account.OneClickLoginResult
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Fetches a graphic captcha and writes its id and image into the given states, which the caller
 * passes as the model's captchaId and captchaImage.
 */
private suspend fun loadPhoneLoginCaptcha(
    onLoadPhoneLoginCaptcha: suspend () -> GraphicCaptcha,
    captchaId: MutableState<String>,
    captchaImage: MutableState<String>,
    model: AuthFlowViewModel
) {
    // runCatching also catches the cancellation thrown when the surrounding operation is
    // cancelled. onFailure rethrows it, so a cancelled load propagates silently and only real
    // failures show the Phone-route message.
    runCatching {
        val captcha = onLoadPhoneLoginCaptcha()
        // Both values are written only after the fetch returns. A failed fetch therefore leaves
        // the id and image as they were, which is blank after reloadPhoneCaptcha.
        captchaId.value = captcha.captchaId
        captchaImage.value = captcha.imageBase64
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        showMessage(
            model,
            DefaultLoginMessageRoute.Phone,
            throwable.toUserFacingMessage("验证码加载失败，请重试")
        )
    }
}

/**
 * Shows a message on one route of the default login (entry, phone sheet or password sheet).
 */
private fun showMessage(
    model: AuthFlowViewModel,
    route: DefaultLoginMessageRoute,
    message: String?,
) {
    // Passing null clears that route's message; the request paths below do this before each
    // attempt so an old error does not linger.
    model.updateDefaultLoginMessage(route, message)
}

/**
 * The default sign-in screen: the entry with one-click, other-phone and password login, and the
 * sheets for the other-phone captcha and SMS steps, the password step and the one-click fallback.
 * All state lives in [model], so it survives recomposition and configuration changes.
 */
@Composable
internal fun ConfirmedDefaultAuthScreen(
    cloudConfigured: Boolean,
    isBusy: Boolean,
    phone: String,
    onLogin: (String, String?) -> Unit,
    onAgreementChanged: (Boolean) -> Unit,
    onOneClickLogin: suspend () -> OneClickLoginResult,
    onLoadPhoneCaptcha: suspend () -> GraphicCaptcha,
    onRequestPhoneSmsCode: suspend (String, String, String) -> SmsCodeChallenge,
    onPhoneLogin: suspend (String, String, String, String) -> UserSession,
    onForgotPassword: () -> Unit,
    model: AuthFlowViewModel,
    modifier: Modifier = Modifier,
) {
    // This is a snapshot for the current composition only. Callbacks and effects that run later
    // re-read model.defaultAuthState.value rather than trusting this copy.
    val state = model.defaultAuthState.value
    // Busy is true if the caller reports work or any of these four model operations is running.
    // For example, while a captcha loads, every button and sheet dismissal is disabled.
    val busy = isBusy || model.isAnyAuthOperationBusy(
        AuthOperation.OneClickLogin,
        AuthOperation.PhoneLoginCaptcha,
        AuthOperation.PhoneLoginCodeRequest,
        AuthOperation.PhoneLoginCodeVerify,
    )
    // The phone the caller knows (for example the last signed-in one) fills an empty field once.
    LaunchedEffect(phone) {
        // Fills only a blank field, so text the user already typed is never overwritten when the
        // caller's phone changes and the effect re-runs.
        if (model.phone.value.isBlank() && phone.isNotBlank()) {
            model.phone.value = normalizeDefaultAuthPhone(phone)
        }
    }

    // Clears the id, image and answer together, because an answer typed for the old image is
    // meaningless. Bumping the version is a key of the captcha effect below, so together with the
    // now-blank image it triggers a fresh load while the captcha step is showing.
    fun reloadPhoneCaptcha() {
        model.captchaId.value = ""
        model.captchaImage.value = ""
        model.captchaAnswer.value = ""
        model.phoneLoginCaptchaReloadVersion.intValue += 1
    }

    // Runs an action after the model approved it via an ExecuteProtected effect. The
    // launchAuthOperation blocks run with the model as receiver, which is why this and
    // phoneLoginChallengeId resolve to the model. Actions not listed fall to the else branch and
    // do nothing here.
    fun executeProtected(action: PendingProtectedAction) {
        when (action) {
            is PendingProtectedAction.RequestPhoneCode ->
                model.launchAuthOperation(AuthOperation.PhoneLoginCodeRequest) {
                    // Clears any earlier phone error before the request starts.
                    showMessage(this, DefaultLoginMessageRoute.Phone, null)
                    try {
                        // Requesting a code needs the phone plus the captcha id and the user's
                        // answer captured when the action was created.
                        val challenge = onRequestPhoneSmsCode(action.phone, action.captchaId, action.captchaAnswer)
                        phoneLoginChallengeId.value = challenge.challengeId
                        // A missing requestId is stored as an empty string and later passed
                        // unchanged to onPhoneLogin.
                        phoneLoginRequestId.value = challenge.requestId.orEmpty()
                        phoneLoginMaskedPhone.value = challenge.maskedPhone
                        // A positive value here starts the one-second countdown effect, which also
                        // keeps the resend link disabled until it reaches 0.
                        phoneLoginRetrySeconds.intValue = challenge.retryAfterSeconds
                        verificationCode.value = ""
                        // The challenge fields are stored before the event is dispatched, so the
                        // SMS step already has a challenge id when it first renders.
                        dispatchDefaultLogin(DefaultLoginEvent.PhoneCodeRequested)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        showMessage(
                            this,
                            DefaultLoginMessageRoute.Phone,
                            error.toUserFacingMessage("验证码发送失败，请重试"),
                        )
                        // A failed request consumes the captcha, so a fresh one is loaded.
                        reloadPhoneCaptcha()
                    }
                }

            is PendingProtectedAction.VerifyPhoneCode ->
                model.launchAuthOperation(AuthOperation.PhoneLoginCodeVerify) {
                    showMessage(this, DefaultLoginMessageRoute.Phone, null)
                    try {
                        // The returned UserSession is not used in this block; only a thrown error
                        // produces visible output here.
                        onPhoneLogin(action.phone, action.challengeId, action.code, action.requestId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        showMessage(
                            this,
                            DefaultLoginMessageRoute.Phone,
                            error.toUserFacingMessage("登录失败，请重试"),
                        )
                    }
                }

            is PendingProtectedAction.PasswordLogin -> onLogin(action.account, action.password)
            // Password login and forgot-password call the caller's callbacks directly, outside
            // launchAuthOperation, so they do not count toward busy.
            PendingProtectedAction.ForgotPassword -> onForgotPassword()
            else -> Unit
        }
    }

    // Starts the one-click operation and maps only failures. A Cancelled reason is checked first,
    // so it never shows an error even when canUseOtherPhone is also true. A failure that allows
    // another phone becomes OneClickUnavailable. Any other failure shows an entry message whose
    // text depends on canRetry. Exceptions thrown by onOneClickLogin are not caught in this block.
    fun launchOneClick() {
        model.launchAuthOperation(AuthOperation.OneClickLogin) {
            val result = onOneClickLogin()
            if (result is OneClickLoginResult.Failure) {
                val failure = result.failure
                when {
                    failure.reason == OneClickLoginFailureReason.Cancelled ->
                        dispatchDefaultLogin(DefaultLoginEvent.OneClickCancelled)
                    failure.canUseOtherPhone ->
                        dispatchDefaultLogin(DefaultLoginEvent.OneClickUnavailable)
                    else -> showMessage(
                        this,
                        DefaultLoginMessageRoute.Entry,
                        if (failure.canRetry) "本机号码一键登录失败，请重试" else "本机号码一键登录暂不可用，请使用其他方式登录",
                    )
                }
            }
        }
    }

    // Executes whatever side effect the model returned for an event; null means the event needed
    // none.
    fun handleEffect(effect: DefaultLoginEffect?) {
        when (effect) {
            DefaultLoginEffect.LaunchOneClick -> launchOneClick()
            DefaultLoginEffect.LoadPhoneCaptcha -> reloadPhoneCaptcha()
            is DefaultLoginEffect.ExecuteProtected -> executeProtected(effect.action)
            null -> Unit
        }
    }

    // Taps while busy are dropped. Otherwise the model decides how the action proceeds, and its
    // effect is executed immediately.
    fun requestProtected(action: PendingProtectedAction) {
        if (busy) return
        handleEffect(model.dispatchDefaultLogin(DefaultLoginEvent.RequestProtectedAction(action)))
    }

    fun updateAgreement(accepted: Boolean) {
        // The caller is told only about real changes, compared with the model's current flag. The
        // event is still dispatched every time, so re-checking an already accepted box skips
        // onAgreementChanged but still reaches the model.
        if (accepted != model.defaultAuthState.value.termsAccepted) {
            onAgreementChanged(accepted)
        }
        handleEffect(model.dispatchDefaultLogin(DefaultLoginEvent.AgreementChanged(accepted)))
    }

    fun inputChanged(route: DefaultLoginMessageRoute) {
        // The effect returned for an input change is ignored.
        model.dispatchDefaultLogin(DefaultLoginEvent.ProtectedInputChanged(route))
    }

    fun leaveChild() {
        // Leaving a sheet is refused while busy, so a sheet cannot close under a running request.
        if (!busy) model.leaveDefaultLoginChild()
    }

    // Back is consumed only when shouldConsumeDefaultAuthBack allows it for the current step and
    // fallback state; otherwise it passes to outer handlers.
    BackHandler(enabled = shouldConsumeDefaultAuthBack(state.step, state.oneClickFallbackVisible)) {
        leaveChild()
    }

    // Loads a captcha whenever the captcha step is shown without one.
    LaunchedEffect(state.step, model.phoneLoginCaptchaReloadVersion.intValue, cloudConfigured) {
        // Reads fresh model state, because the effect runs after composition. For example, after
        // reloadPhoneCaptcha bumps the version from 2 to 3 with a blank image on the captcha step,
        // this starts a load; with cloudConfigured false nothing loads.
        if (model.defaultAuthState.value.step == DefaultAuthStep.OtherPhoneCaptcha &&
            cloudConfigured &&
            model.captchaImage.value.isBlank()
        ) {
            // Running the load as the PhoneLoginCaptcha operation makes busy true, so the request
            // button and image refresh stay disabled until it finishes.
            model.launchAuthOperation(AuthOperation.PhoneLoginCaptcha) {
                loadPhoneLoginCaptcha(onLoadPhoneCaptcha, captchaId, captchaImage, this)
            }
        }
    }
    // One tick per second while the SMS countdown runs.
    val retrySeconds = model.phoneLoginRetrySeconds.intValue
    // Each decrement changes the key and restarts the effect, so 60 becomes 59, then 58, and so on
    // down to 0, where the guard stops. Leaving composition cancels the pending delay.
    LaunchedEffect(retrySeconds) {
        if (model.phoneLoginRetrySeconds.intValue > 0) {
            delay(1_000L)
            model.phoneLoginRetrySeconds.intValue -= 1
        }
    }

    // The entry is drawn first and any sheet after it, so a sheet stacks on top of the
    // still-visible entry.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .testTag("default_login_screen"),
    ) {
        // Arguments are positional. The trailing Modifier and cloudConfigured fill modifier and
        // enabled, so with no cloud configuration the entry's buttons and agreement are all
        // disabled.
        DefaultLoginEntry(
            busy,
            state.termsAccepted,
            state.agreementFeedbackVersion,
            state.entryMessage,
            { requestProtected(PendingProtectedAction.OneClick) },
            { requestProtected(PendingProtectedAction.OtherPhone) },
            { requestProtected(PendingProtectedAction.Password) },
            ::updateAgreement,
            Modifier,
            cloudConfigured,
        )
        // The three steps are checked before the fallback flag, so the fallback sheet appears only
        // when no child step is active.
        when {
            state.step == DefaultAuthStep.OtherPhoneCaptcha -> LoginSheet(
                title = "其他手机号登录",
                dismissEnabled = !busy,
                onDismiss = ::leaveChild,
            ) {
                OtherPhoneCaptchaStep(
                    model = model,
                    cloudConfigured = cloudConfigured,
                    isBusy = busy,
                    onInputChanged = { inputChanged(DefaultLoginMessageRoute.Phone) },
                    onReloadCaptcha = {
                        if (!busy) {
                            inputChanged(DefaultLoginMessageRoute.Phone)
                            reloadPhoneCaptcha()
                        }
                    },
                    onRequestCode = {
                        requestProtected(
                            PendingProtectedAction.RequestPhoneCode(
                                model.phone.value,
                                model.captchaId.value,
                                model.captchaAnswer.value,
                            )
                        )
                    },
                )
                DefaultLoginRouteMessage(state.phoneMessage, "default_login_phone_message")
                AuthAgreementFooter(
                    checked = state.termsAccepted,
                    enabled = !busy,
                    onCheckedChange = ::updateAgreement,
                    checkboxTestTag = "phone_login_agreement_checkbox",
                    attentionToken = state.agreementFeedbackVersion,
                )
            }

            state.step == DefaultAuthStep.OtherPhoneSms -> LoginSheet(
                title = "输入短信验证码",
                dismissEnabled = !busy,
                onDismiss = ::leaveChild,
            ) {
                OtherPhoneSmsStep(
                    model = model,
                    isBusy = busy,
                    onInputChanged = { inputChanged(DefaultLoginMessageRoute.Phone) },
                    onResend = {
                        if (!busy) {
                            // Resending clears the code secrets but keeps the phone, then goes
                            // back through the model's OtherPhone action rather than requesting
                            // directly, since a code request needs a captcha id and answer.
                            model.clearPhoneLoginSecrets(keepPhone = true)
                            requestProtected(PendingProtectedAction.OtherPhone)
                        }
                    },
                    onLogin = {
                        requestProtected(
                            PendingProtectedAction.VerifyPhoneCode(
                                model.phone.value,
                                model.phoneLoginChallengeId.value,
                                model.verificationCode.value,
                                model.phoneLoginRequestId.value,
                            )
                        )
                    },
                )
                DefaultLoginRouteMessage(state.phoneMessage, "default_login_phone_message")
                AuthAgreementFooter(
                    checked = state.termsAccepted,
                    enabled = !busy,
                    onCheckedChange = ::updateAgreement,
                    checkboxTestTag = "phone_login_agreement_checkbox",
                    attentionToken = state.agreementFeedbackVersion,
                )
            }

            // The account is trimmed only when the PasswordLogin action is built; the field itself
            // keeps what the user typed.
            state.step == DefaultAuthStep.Password -> LoginSheet(
                title = "账号密码登录",
                dismissEnabled = !busy,
                onDismiss = ::leaveChild,
            ) {
                PasswordLoginStep(
                    model = model,
                    cloudConfigured = cloudConfigured,
                    isBusy = busy,
                    onInputChanged = { inputChanged(DefaultLoginMessageRoute.Password) },
                    onForgotPassword = { requestProtected(PendingProtectedAction.ForgotPassword) },
                    onLogin = {
                        requestProtected(
                            PendingProtectedAction.PasswordLogin(
                                model.phone.value.trim(),
                                model.loginPassword.value,
                            )
                        )
                    },
                )
                DefaultLoginRouteMessage(state.passwordMessage, "default_login_password_message")
                AuthAgreementFooter(
                    checked = state.termsAccepted,
                    enabled = !busy,
                    onCheckedChange = ::updateAgreement,
                    checkboxTestTag = "password_login_agreement_checkbox",
                    attentionToken = state.agreementFeedbackVersion,
                )
            }

            // Dismissing this sheet dispatches its own event instead of leaveChild, and the
            // returned effect is ignored.
            state.oneClickFallbackVisible -> LoginSheet(
                title = "本机号码一键登录不可用",
                dismissEnabled = !busy,
                onDismiss = { model.dispatchDefaultLogin(DefaultLoginEvent.DismissOneClickFallback) },
            ) {
                Text(
                    text = "当前设备或网络暂不支持一键登录，可改用其他方式登录",
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
                Spacer(Modifier.heightIn(min = SmjAppSpacing.space16))
                // Switching to another phone uses a dedicated event and runs its effect, while the
                // password button goes through requestProtected like the entry buttons.
                AuthFlowPrimaryButton(
                    text = "其他手机号登录",
                    enabled = !busy,
                    onClick = {
                        handleEffect(model.dispatchDefaultLogin(DefaultLoginEvent.UseOtherPhoneFromFallback))
                    },
                    modifier = Modifier.testTag("one_click_fallback_other_phone"),
                )
                AuthFlowSecondaryButton(
                    text = "账号密码登录",
                    enabled = !busy,
                    onClick = { requestProtected(PendingProtectedAction.Password) },
                    modifier = Modifier.testTag("one_click_fallback_password"),
                )
            }
        }
    }
}

/**
 * Phone and captcha form. Each edit is normalized before storing and reported through
 * onInputChanged, and the request button follows defaultPhoneCaptchaCanSubmit.
 */
@Composable
private fun OtherPhoneCaptchaStep(
    model: AuthFlowViewModel,
    cloudConfigured: Boolean,
    isBusy: Boolean,
    onInputChanged: () -> Unit,
    onReloadCaptcha: () -> Unit,
    onRequestCode: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        // Uses the same normalizeDefaultAuthPhone as the initial fill from the caller's phone.
        AuthFlowCompactField(
            value = model.phone.value,
            onValueChange = { value ->
                model.phone.value = normalizeDefaultAuthPhone(value)
                onInputChanged()
            },
            placeholder = "请输入 11 位手机号",
            label = "手机号",
            enabled = !isBusy,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("phone_login_phone"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each keystroke is passed through normalizeDefaultGraphicCaptcha before it reaches
            // the model.
            AuthFlowCompactField(
                value = model.captchaAnswer.value,
                onValueChange = { value ->
                    model.captchaAnswer.value = normalizeDefaultGraphicCaptcha(value)
                    onInputChanged()
                },
                placeholder = "4 位字符",
                label = "图形验证码，4位字符",
                enabled = !isBusy,
                modifier = Modifier
                    .weight(AuthFlowLayoutSpec.CaptchaInputWeight)
                    .testTag("phone_login_captcha"),
            )
            // The refresh callback is the screen's reloadPhoneCaptcha wrapper, which already
            // ignores taps while busy.
            AuthFlowCaptchaImage(
                imageBase64 = model.captchaImage.value,
                enabled = !isBusy,
                onRefresh = onReloadCaptcha,
                modifier = Modifier
                    .weight(AuthFlowLayoutSpec.CaptchaImageWeight)
                    .testTag("phone_login_captcha_image"),
            )
        }
        AuthFlowPrimaryButton(
            text = if (isBusy) "处理中…" else "获取验证码",
            enabled = defaultPhoneCaptchaCanSubmit(
                model.phone.value,
                model.captchaAnswer.value,
                cloudConfigured,
                isBusy,
            ),
            onClick = onRequestCode,
            modifier = Modifier.testTag("phone_login_request_code"),
        )
    }
}

/**
 * SMS code form, showing the masked phone, the code field, the resend countdown link and the login
 * button.
 */
@Composable
private fun OtherPhoneSmsStep(
    model: AuthFlowViewModel,
    isBusy: Boolean,
    onInputChanged: () -> Unit,
    onResend: () -> Unit,
    onLogin: () -> Unit,
) {
    // Reading the value here subscribes this step, so it recomposes on every countdown tick.
    val retrySeconds = model.phoneLoginRetrySeconds.intValue
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        Text(
            text = "验证码已发送至 " + model.phoneLoginMaskedPhone.value,
            modifier = Modifier.testTag("phone_login_masked_phone"),
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
        )
        AuthFlowCodeField(
            code = model.verificationCode.value,
            onCodeChanged = { value ->
                model.verificationCode.value = normalizeDefaultAuthVerificationCode(value)
                onInputChanged()
            },
            enabled = !isBusy,
            semanticLabel = "短信验证码，6位数字",
            modifier = Modifier.testTag("phone_login_code"),
        )
        // The resend area accepts taps only when not busy and the countdown is 0; at 5 seconds it
        // shows the remaining time and ignores taps.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SmjAppSizes.touchTarget)
                .clickable(enabled = !isBusy && retrySeconds == 0, onClick = onResend)
                .testTag("phone_login_resend"),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // A new content object is built on each recomposition with the current seconds and
            // invoked at once.
            OtherPhoneSmsSheetContent(retrySeconds)()
        }
        // Login also needs a non-blank challenge id, which is set only after a successful code
        // request.
        AuthFlowPrimaryButton(
            text = if (isBusy) "登录中…" else "登录",
            enabled = model.phoneLoginChallengeId.value.isNotBlank() &&
                defaultPhoneSmsCanSubmit(model.verificationCode.value, isBusy),
            onClick = onLogin,
            modifier = Modifier.testTag("phone_login_submit"),
        )
    }
}

/**
 * Account and password form, whose trailing actions come from PasswordLoginSheetContent.
 */
@Composable
private fun PasswordLoginStep(
    model: AuthFlowViewModel,
    cloudConfigured: Boolean,
    isBusy: Boolean,
    onInputChanged: () -> Unit,
    onForgotPassword: () -> Unit,
    onLogin: () -> Unit,
) {
    // Visibility is kept locally with rememberSaveable, not in the model. It survives
    // configuration changes but resets when this step leaves composition.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        // This field and the phone field of the captcha step share model.phone. Here input is only
        // capped at 32 characters, not normalized, so switching flows carries the value over.
        AuthFlowCompactField(
            value = model.phone.value,
            onValueChange = { value ->
                model.phone.value = value.take(32)
                onInputChanged()
            },
            placeholder = "手机号",
            label = "账号",
            enabled = !isBusy,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("password_login_account"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
        )
        // The password is also capped at 32 characters, and it is masked unless passwordVisible is
        // true.
        AuthFlowCompactField(
            value = model.loginPassword.value,
            onValueChange = { value ->
                model.loginPassword.value = value.take(32)
                onInputChanged()
            },
            placeholder = "请输入密码",
            label = "密码",
            enabled = !isBusy,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("password_login_password"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingContent = {
                PasswordLoginSheetContent(
                    isBusy,
                    onForgotPassword,
                    passwordVisible,
                    { passwordVisible = !passwordVisible },
                )()
            },
        )
        AuthFlowPrimaryButton(
            text = if (isBusy) "登录中…" else "登录",
            enabled = defaultPasswordLoginCanSubmit(
                model.phone.value,
                model.loginPassword.value,
                cloudConfigured,
                isBusy,
            ),
            onClick = onLogin,
            modifier = Modifier.testTag("password_login_submit"),
        )
    }
}

/**
 * Null or blank messages render nothing. The assertive live region makes accessibility services
 * announce a new error immediately.
 */
@Composable
private fun DefaultLoginRouteMessage(message: String?, testTag: String) {
    if (!message.isNullOrBlank()) {
        Text(
            text = message,
            modifier = Modifier
                .padding(top = SmjAppSpacing.space8)
                .semantics { liveRegion = LiveRegionMode.Assertive }
                .testTag(testTag),
            color = SmjAppColors.stateDanger,
            style = SmjAppTextStyles.caption,
        )
    }
}

/**
 * The login entry: the brand, the three ways to sign in and the agreement. With [enabled] false it
 * draws as an inert backdrop behind another flow.
 */
@Composable
internal fun DefaultLoginEntry(
    isBusy: Boolean,
    termsAccepted: Boolean,
    agreementFeedbackVersion: Int,
    message: String?,
    onOneClickLogin: () -> Unit,
    onOtherPhoneLogin: () -> Unit,
    onPasswordLogin: () -> Unit,
    onAgreementChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Every action is off when the entry is disabled as a backdrop or when the screen is busy.
    val actionsEnabled = enabled && !isBusy
    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = AuthFlowLayoutSpec.ScreenHorizontal, vertical = SmjAppSpacing.space24)
            .testTag("default_login_entry"),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The two equal-weight spacers split the leftover height evenly above and below the brand
        // header, pushing the buttons and footer to the bottom.
        Spacer(Modifier.weight(1f))
        AuthFlowBrandHeader()
        Spacer(Modifier.weight(1f))
        if (!message.isNullOrBlank()) {
            Text(
                text = message,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { liveRegion = LiveRegionMode.Assertive }
                    .testTag("default_login_entry_message"),
                color = SmjAppColors.stateDanger,
                textAlign = TextAlign.Center,
                style = SmjAppTextStyles.caption,
            )
        }
        AuthFlowPrimaryButton(
            text = "本机号码一键登录",
            enabled = actionsEnabled,
            onClick = onOneClickLogin,
            modifier = Modifier.testTag("default_login_one_click"),
        )
        AuthFlowSecondaryButton(
            text = "其他手机号登录",
            enabled = actionsEnabled,
            onClick = onOtherPhoneLogin,
            modifier = Modifier.testTag("default_login_other_phone"),
        )
        AuthFlowSecondaryButton(
            text = "账号密码登录",
            enabled = actionsEnabled,
            onClick = onPasswordLogin,
            modifier = Modifier.testTag("default_login_password"),
        )
        AuthAgreementFooter(
            checked = termsAccepted,
            enabled = actionsEnabled,
            onCheckedChange = onAgreementChanged,
            checkboxTestTag = "default_login_agreement_checkbox",
            attentionToken = agreementFeedbackVersion,
        )
    }
}

/**
 * A bottom sheet over a dimmed backdrop. Tapping the backdrop dismisses like the close button,
 * and both are blocked while [dismissEnabled] is false. The sheet is drawn above the backdrop, so
 * taps on the sheet never reach it.
 */
@Composable
internal fun LoginSheet(
    title: String?,
    dismissEnabled: Boolean,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Bottom-center alignment places the sheet at the bottom edge, while the backdrop fills the
    // whole box.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The remembered interaction source and null indication give the backdrop a tap target
        // with no ripple.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Color.Black.copy(alpha = 0.32f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = dismissEnabled,
                    onClick = onDismiss,
                ),
        )
        // Declared after the backdrop, so it draws on top and receives taps on the sheet area
        // first.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("login_sheet"),
            shape = RoundedCornerShape(topStart = SmjAppRadii.hero, topEnd = SmjAppRadii.hero),
            color = SmjAppColors.backgroundSurface,
        ) {
            // The sheet layout is a callable object built with these arguments and invoked
            // immediately.
            LoginSheetContent(content, title, onDismiss, dismissEnabled)()
        }
    }
}

/**
 * A link-styled text action inside the login sheets.
 */
@Composable
internal fun AuthSheetTextAction(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The minimum height keeps the action at least one touch target tall.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.heightIn(min = SmjAppSizes.touchTarget),
    ) {
        Text(
            text = label,
            color = if (enabled) SmjAppColors.textLink else SmjAppColors.textTertiary,
            style = SmjAppTextStyles.caption,
        )
    }
}
