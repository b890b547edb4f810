/*
 * Builds the callback for agreement checkbox changes, handing the new value together with the
 * login and password reset state holders and actions to updateAgreement.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.belretix.selfmediastats.account.PasswordResetVerification
import com.belretix.selfmediastats.account.SmsCodeChallenge

/**
 * The returned lambda captures every argument once, so each toggle reaches updateAgreement with
 * the same state holders and callbacks, and only agreed changes between calls. Because the
 * MutableState and MutableIntState objects are passed by reference, any writes updateAgreement
 * makes through them reach every other holder of the same objects.
 */
private fun agreementChangeHandler(
    onAgreementChanged: (Boolean) -> Unit,
    model: AuthFlowViewModel,
    defaultAuthState: MutableState<DefaultLoginUiState>,
    onRequestCode: suspend (String, String, String) -> SmsCodeChallenge,
    captchaFocusRequester: FocusRequester,
    localMessage: MutableState<String>,
    state: MutableState<PasswordResetUiState>,
    captchaImage: MutableState<String>,
    captchaReloadVersion: MutableIntState,
    onVerifyCode: suspend (String, String, String) -> PasswordResetVerification,
    onComplete: suspend (String, String, String) -> Unit,
): (Boolean) -> Unit = { agreed ->
    updateAgreement(
        onAgreementChanged = onAgreementChanged,
        model = model,
        defaultAuthState = defaultAuthState,
        onRequestCode = onRequestCode,
        captchaFocusRequester = captchaFocusRequester,
        localMessage = localMessage,
        state = state,
        captchaImage = captchaImage,
        captchaReloadVersion = captchaReloadVersion,
        onVerifyCode = onVerifyCode,
        onComplete = onComplete,
        agreed = agreed,
    )
}
