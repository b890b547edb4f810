/*
 * Shows the status banner for phone-number rebinding. It picks the title, message and icon
 * according to whether the flow is at the new-number verification step or is still verifying the
 * current account.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class RebindStatusBanner(
    private val isVerificationStep: Boolean,
    private val effectiveChallenge: SmsCodeChallenge?,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // At the verification step the message ends with the challenge's masked phone number. A
        // null challenge or a null maskedPhone gives an empty string there, so the banner still
        // renders.
        SmjStatusBanner(
            title = if (isVerificationStep) "验证新手机号" else "验证当前账号",
            message = if (isVerificationStep) {
                "验证码已发送至 ${effectiveChallenge?.maskedPhone.orEmpty()}"
            } else {
                "换绑后，其他设备需要使用新手机号重新登录"
            },
            icon = if (isVerificationStep) {
                SmjAppIcons.message
            } else {
                SmjAppIcons.lock
            },
        )
    }
}
