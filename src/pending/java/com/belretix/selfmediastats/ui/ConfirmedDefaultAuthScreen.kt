package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.GraphicCaptcha
import com.belretix.selfmediastats.network.toUserFacingMessage
import java.util.concurrent.CancellationException

private suspend fun loadPhoneLoginCaptcha(
    onLoadPhoneLoginCaptcha: suspend () -> GraphicCaptcha,
    captchaId: MutableState<String>,
    captchaImage: MutableState<String>,
    model: AuthFlowViewModel
) {
    // runCatching also catches coroutine cancellation, so it is rethrown rather than shown as a
    // load error. On any failure the previous captcha id and image are kept.
    runCatching {
        val captcha = onLoadPhoneLoginCaptcha()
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
