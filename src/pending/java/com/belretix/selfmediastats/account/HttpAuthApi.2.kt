package com.belretix.selfmediastats.account

import java.util.Locale

import org.json.JSONObject

private val publicAuthErrorCodes = setOf(
    "CAPTCHA_INVALID",
    "SMS_CODE_INVALID",
    "PURPOSE_TOKEN_INVALID",
    "PHONE_ALREADY_REGISTERED",
    "SMS_RATE_LIMITED",
    "SMS_TEMPORARILY_UNAVAILABLE",
    "INVALID_ONE_CLICK_LOGIN_REQUEST",
    "NUMBER_AUTH_UNAVAILABLE",
    "ONE_CLICK_LOGIN_UNAVAILABLE",
    "ONE_CLICK_LOGIN_FAILED",
    "ONE_CLICK_LOGIN_PENDING",
    "ONE_CLICK_REQUEST_EXPIRED",
    "ONE_CLICK_REQUEST_STALE",
    "ONE_CLICK_REQUEST_CONFLICT",
    "ONE_CLICK_ACCOUNT_UNAVAILABLE",
    "ONE_CLICK_SESSION_UNAVAILABLE",
    "ONE_CLICK_LOGIN_RATE_LIMITED"
)

/**
 * Reduces a server error body to a whitelisted code or one fixed English message. Invalid JSON or
 * anything unrecognised returns an empty string, never the raw server text.
 */
internal fun sanitizeAuthErrorResponse(responseText: String): String {
    val response = runCatching { JSONObject(responseText) }.getOrElse { return "" }
    // Codes are trimmed and upper-cased first, so " sms_rate_limited" still matches the whitelist.
    val code = response.optString("code").trim().uppercase(Locale.ROOT)
    if (code in publicAuthErrorCodes) {
        return JSONObject().put("code", code).toString()
    }
    // A non-empty code that is not whitelisted is dropped outright. It does not fall back to
    // message matching.
    if (code.isNotEmpty()) return ""

    val message = response.optString("message").trim().lowercase(Locale.ROOT)
    // Matching is case-insensitive substring search and the first branch wins. "Invalid phone or
    // password" maps to the first branch, not to "Invalid phone number".
    val publicMessage = when {
        message.contains("手机号或密码错误") ||
            message.contains("invalid phone or password") ||
            message.contains("incorrect phone or password") ->
            "Invalid phone or password"
        message.contains("current password") &&
            (message.contains("incorrect") || message.contains("invalid")) ->
            "Current password is incorrect"
        message.contains("new password") && (message.contains("different") || message.contains("same")) ->
            "New password must be different"
        message.contains("phone is already registered") ||
            message.contains("phone already registered") ||
            message.contains("已注册") ->
            "Phone is already registered"
        message.contains("phone is already bound") ->
            "Phone is already bound"
        message.contains("new phone") && message.contains("different") ->
            "New phone must be different"
        message.contains("invalid phone") ||
            (message.contains("phone number") && message.contains("invalid")) ->
            "Invalid phone number"
        message.contains("account") &&
            (message.contains("disabled") || message.contains("suspended") ||
                message.contains("unavailable") || message.contains("locked")) ->
            "Account is unavailable"
        else -> null
    }
    if (publicMessage == null) return ""
    return JSONObject().put("message", publicMessage).toString()
}
