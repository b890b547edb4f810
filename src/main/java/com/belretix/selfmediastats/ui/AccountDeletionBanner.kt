/*
 * Shows a status banner asking the user to verify the current phone number, with a message that
 * includes the challenge's maskedPhone.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.account.SmsCodeChallenge

internal class AccountDeletionBanner(
    private val challenge: SmsCodeChallenge,
) {
    /**
     * The LazyItemScope parameter lets the banner be emitted as a single lazy-list item.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SmjStatusBanner(
            title = "验证当前手机号",
            message = "验证码已发送至 ${challenge.maskedPhone}",
            icon = SmjAppIcons.message,
        )
    }
}
