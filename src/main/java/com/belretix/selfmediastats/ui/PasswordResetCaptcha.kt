/*
 * Fetches a password-reset graphic captcha and throws IllegalStateException with the fixed message
 * when the repository is null.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.GraphicCaptcha

internal suspend fun passwordResetCaptcha(authRepository: AuthRepository?): GraphicCaptcha {
    return checkNotNull(authRepository?.createPasswordResetCaptcha()) { "云服务未配置" }
}
