/*
 * Runs a supplied captcha loader and writes its result into Compose state, or turns any
 * non-cancellation failure into a user-facing message.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.account.GraphicCaptcha
import com.belretix.selfmediastats.network.toUserFacingMessage

import java.util.concurrent.CancellationException

private suspend fun AuthFlowViewModel.loadCaptcha(
    onLoadCaptcha: suspend () -> GraphicCaptcha,
    state: MutableState<PasswordResetUiState>,
    captchaImage: MutableState<String>,
    localMessage: MutableState<String>,
) {
    try {
        val captcha = onLoadCaptcha()
        // Only captchaId is replaced; copy keeps every other reset field, such as the typed
        // answer.
        state.value = state.value.copy(captchaId = captcha.captchaId)
        captchaImage.value = captcha.imageBase64
    } catch (e: CancellationException) {
        // Cancellation must propagate instead of being shown as a load failure
        throw e
    } catch (e: Throwable) {
        localMessage.value = e.toUserFacingMessage("验证码加载失败，请重试")
    }
}
