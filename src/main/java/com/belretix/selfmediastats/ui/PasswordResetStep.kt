/*
 * Names the three password reset stages; PasswordResetUiState starts at PhoneCaptcha by default.
 */
package com.belretix.selfmediastats.ui

internal enum class PasswordResetStep {
    PhoneCaptcha,
    SmsCode,
    NewPassword,
}
