/*
 * Plain value holders that are passed to and returned from AuthApi. Phone numbers travel as raw
 * input next to a captcha id and answer. Responses carry challenge ids, tickets and expiry times
 * kept as strings.
 */
package com.belretix.selfmediastats.account

data class GraphicCaptcha(
    val captchaId: String,
    val imageBase64: String,
)

data class RegistrationCodeRequest(
    val phoneInput: String,
    val captchaId: String,
    val captchaAnswer: String,
)

/**
 * cooldownSeconds is a whole count of seconds, while expiresAt stays an unparsed string.
 */
data class SmsCodeChallenge(
    val challengeId: String,
    val expiresAt: String,
    val cooldownSeconds: Long,
)

/**
 * The ticket from this result feeds RegistrationCompleteRequest, whose password may be null.
 */
data class RegistrationVerification(
    val registrationTicket: String,
    val requiresPasswordSetup: Boolean,
    val expiresAt: String,
)

data class RegistrationCompleteRequest(
    val registrationTicket: String,
    val password: String?,
)

/**
 * timestamp and sign are nullable, so a request can carry only the pretoken.
 */
data class OneClickLoginRequest(
    val aliyunPretoken: String,
    val timestamp: String?,
    val sign: String?,
)

data class PasswordResetCodeRequest(
    val phoneInput: String,
    val captchaId: String,
    val captchaAnswer: String,
)

data class PasswordResetCodeVerification(
    val challengeId: String,
    val code: String,
)

data class PasswordResetVerification(
    val resetTicket: String,
    val expiresAt: String,
)

data class PasswordResetCompleteRequest(
    val resetTicket: String,
    val password: String,
)

/**
 * This request combines a captcha, a mobile phone token and the new password in one call.
 */
data class PasswordSetRequest(
    val phoneInput: String,
    val captchaId: String,
    val captchaAnswer: String,
    val mobilePhoneToken: String,
    val newPassword: String,
)

data class PhoneLoginCodeRequest(
    val phoneInput: String,
    val captchaId: String,
    val captchaAnswer: String,
)

/**
 * Unlike the rebind and reset verifications, this one also repeats the phone input.
 */
data class PhoneLoginCodeVerification(
    val phoneInput: String,
    val challengeId: String,
    val code: String,
)

data class PasswordLoginRequest(
    val phoneInput: String,
    val password: String,
    val captchaId: String,
    val captchaAnswer: String,
)

data class PhoneRebindCodeRequest(val phoneInput: String)

data class PhoneRebindConfirmation(
    val challengeId: String,
    val code: String,
)

/**
 * currentPassword is nullable here and in the confirmation, so deletion can be requested without a
 * password.
 */
data class AccountDeletionCodeRequest(
    val currentPassword: String?,
)

data class AccountDeletionConfirmation(
    val currentPassword: String?,
    val challengeId: String,
    val code: String,
)
