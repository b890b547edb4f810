/*
 * Fetches a graphic captcha for phone login; a null auth repository makes error throw
 * IllegalStateException.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.GraphicCaptcha

internal suspend fun requestPhoneLoginCaptcha(
    authRepository: AuthRepository?,
): GraphicCaptcha {
    return authRepository?.createPhoneLoginCaptcha()
        ?: error("\u4e91\u670d\u52a1\u672a\u914d\u7f6e")
}
