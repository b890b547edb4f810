/*
 * Models login and password-reset steps as a closed set of values. Steps without inputs are
 * singleton data objects, and steps that carry phone numbers, codes, captcha answers or passwords
 * are data classes holding those inputs. Every data class here overrides toString to print
 * placeholders, while equals, hashCode, copy and component functions still use the real values.
 */
package com.belretix.selfmediastats.ui

/**
 * Because the interface is sealed, a when over it can be exhaustive without an else branch, and
 * each such when must handle any variant that is added.
 */
internal sealed interface PendingProtectedAction {
    data object OneClick : PendingProtectedAction
    data class RequestPhoneCode(
        val phone: String,
        val captchaId: String,
        val captchaAnswer: String,
    ) : PendingProtectedAction {
        /**
         * Replaces the generated toString, which would print every constructor value; only the
         * class name and field names stay visible.
         */
        override fun toString(): String = "RequestPhoneCode(phone=<redacted>, captchaId=<redacted>, captchaAnswer=<redacted>)"
    }

    data class VerifyPhoneCode(
        val phone: String,
        val challengeId: String,
        val code: String,
        val requestId: String,
    ) : PendingProtectedAction {
        override fun toString(): String = "VerifyPhoneCode(phone=<redacted>, challengeId=<redacted>, code=<redacted>, requestId=<redacted>)"
    }

    data object OtherPhone : PendingProtectedAction
    data object Password : PendingProtectedAction
    data class PasswordLogin(
        val account: String,
        val password: String,
    ) : PendingProtectedAction {
        override fun toString(): String = "PasswordLogin(account=<redacted>, password=<redacted>)"
    }

    data object ForgotPassword : PendingProtectedAction
    data class RequestPasswordResetCode(
        val phone: String,
        val captchaId: String,
        val captchaAnswer: String,
    ) : PendingProtectedAction {
        override fun toString(): String = "RequestPasswordResetCode(phone=<redacted>, captchaId=<redacted>, captchaAnswer=<redacted>)"
    }

    data class VerifyPasswordResetCode(
        val phone: String,
        val challengeId: String,
        val code: String,
    ) : PendingProtectedAction {
        override fun toString(): String = "VerifyPasswordResetCode(phone=<redacted>, challengeId=<redacted>, code=<redacted>)"
    }

    data class CompletePasswordReset(
        val phone: String,
        val passwordResetToken: String,
        val newPassword: String,
    ) : PendingProtectedAction {
        /**
         * This string is fixed, so a field added later is not masked unless it is listed here.
         */
        override fun toString(): String = "CompletePasswordReset(phone=<redacted>, passwordResetToken=<redacted>, newPassword=<redacted>)"
    }
}
