/*
 * Turns throwables and server error bodies into short Chinese messages for the user, and answers
 * two yes/no questions about login and registration failures. The extension functions walk the
 * cause chain. A UserFacingHttpException found anywhere wins; socket-level failures come next;
 * otherwise the first non-blank message is scanned for an "HTTP nnn" status and passed to
 * userFacingHttpError. userFacingHttpError tries the JSON "code" field first, then keywords in the
 * JSON "message" or the raw body, then the status code, and otherwise returns the caller's
 * fallback.
 */
package com.belretix.selfmediastats.network

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject

fun Throwable.toUserFacingMessage(fallback: String): String {
    // The chain runs from this throwable outward to its innermost cause and ends when a cause is
    // null.
    val causeChain = generateSequence(this) { it.cause }.toList()
    // The exception's own message is returned as-is, not remapped; the fallback is used only when
    // that message is null.
    causeChain.filterIsInstance<UserFacingHttpException>().firstOrNull()?.let { return it.message ?: fallback }
    // Timeouts are checked before connection errors, so a chain holding both reports the timeout.
    if (causeChain.any { it is SocketTimeoutException }) return "请求超时，请稍后重试"
    if (causeChain.any { it is UnknownHostException || it is ConnectException || it is NoRouteToHostException || it is SocketException }) {
        return "网络连接失败，请检查网络后重试"
    }
    // Takes the first non-blank message, starting from the outermost throwable.
    val rawMessage = causeChain.asSequence()
        .mapNotNull { it.message?.takeIf(String::isNotBlank) }
        .firstOrNull()
        .orEmpty()
    if (rawMessage.isNotBlank()) {
        // Status 0 means no "HTTP nnn" text was found, so only code and keyword rules can match.
        // For example, "HTTP 429 Too Many Requests" yields 429 and the too-frequent message.
        val httpStatus = httpStatusFrom(rawMessage) ?: 0
        val networkFallback = userFacingHttpError(httpStatus, rawMessage, fallback)
        // The result is compared to the fallback by value, so any mapping that produced the
        // fallback falls through to the Chinese-text check.
        if (networkFallback != fallback) return networkFallback
        if (isSafeChineseBusinessMessage(rawMessage)) return rawMessage.trim()
    }
    return fallback
}

fun Throwable.isRejectedAccountPassword(): Boolean {
    val httpError = generateSequence(this) { nextThrowable -> nextThrowable.cause }
        .filterIsInstance<UserFacingHttpException>()
        .firstOrNull()
        ?: return false
    // Matches against the raw lowercased body without JSON parsing, so these phrases are found
    // inside a JSON body too. Non-HTTP failures return false.
    val text = httpError.responseText.lowercase()
    return text.contains("invalid phone or password") ||
        text.contains("incorrect phone or password") ||
        text.contains("invalid password") ||
        text.contains("incorrect password")
}

fun Throwable.isPhoneAlreadyRegistered(): Boolean {
    val causeChain = generateSequence(this) { it.cause }.toList()
    causeChain.filterIsInstance<UserFacingHttpException>().firstOrNull()?.let { error ->
        if (extractServerCode(error.responseText) == "PHONE_ALREADY_REGISTERED") return true
        val text = extractServerMessage(error.responseText).lowercase()
        if (text.contains("phone is already registered") || text.contains("phone already registered")) return true
    }
    return causeChain.asSequence().mapNotNull { it.message }.any { message ->
        message.contains("phone is already registered", ignoreCase = true) ||
            message.contains("phone already registered", ignoreCase = true) ||
            message.contains("已注册")
    }
}

fun userFacingHttpError(statusCode: Int, responseText: String, fallback: String): String {
    val serverCode = extractServerCode(responseText)
    val serverMessage = extractServerMessage(responseText)
    val text = serverMessage.lowercase()
    // The first matching branch wins. A CAPTCHA_INVALID code with status 500 gives the captcha
    // text, and "invalid phone or password" is caught before the broader "invalid phone" rule.
    return when {
        serverCode == "CAPTCHA_INVALID" -> "图形验证码错误或已过期，请刷新后重试"
        serverCode == "SMS_CODE_INVALID" -> "短信验证码错误或已过期，请重新获取"
        serverCode == "PURPOSE_TOKEN_INVALID" -> "验证已过期，请重新获取验证码"
        serverCode == "PHONE_ALREADY_REGISTERED" -> "该手机号已注册，请直接登录"
        serverCode == "SMS_RATE_LIMITED" -> "操作过于频繁，请稍后再试"
        serverCode == "SMS_TEMPORARILY_UNAVAILABLE" -> "验证码暂时无法发送，请稍后重试"
        serverCode == "ONE_CLICK_LOGIN_FAILED" -> "一键登录失败，请重新尝试"
        serverCode == "INVALID_ONE_CLICK_LOGIN_REQUEST" -> "一键登录请求无效，请重新发起"
        serverCode == "NUMBER_AUTH_UNAVAILABLE" ||
            serverCode == "ONE_CLICK_LOGIN_UNAVAILABLE" -> "当前环境暂不支持一键登录，请使用其他方式"
        serverCode == "ONE_CLICK_LOGIN_PENDING" -> "一键登录处理中，请稍后重试"
        serverCode in setOf(
            "ONE_CLICK_REQUEST_EXPIRED",
            "ONE_CLICK_REQUEST_STALE",
            "ONE_CLICK_REQUEST_CONFLICT",
        ) -> "本次一键登录已失效，请重新发起"
        serverCode == "ONE_CLICK_LOGIN_RATE_LIMITED" -> "操作过于频繁，请稍后再试"
        serverCode == "ONE_CLICK_ACCOUNT_UNAVAILABLE" -> "账号暂时无法使用，请联系客服"
        serverCode == "ONE_CLICK_SESSION_UNAVAILABLE" -> "登录会话创建失败，请重试"
        serverCode == "DEVICE_LIMIT_REACHED" ->
            "当前套餐的登录设备数量已达上限，请在已有设备使用或升级 Creator Pro"
        serverCode == "BIDIRECTIONAL_SYNC_REQUIRED" -> "升级 Creator Pro 后可使用双向同步和跨设备恢复"
        serverCode == "FREE_DEAL_LIMIT_REACHED" -> "免费版云备份最多保留 10 单，请删除部分云端记录或升级 Creator Pro"
        // The keyword rules below test the lowercased server message, so "Invalid Phone" and
        // "invalid phone" both match.
        text.contains("graphic captcha") && (text.contains("invalid") || text.contains("expired")) ->
            "图形验证码错误或已过期，请刷新后重试"
        text.contains("sms verification code") && (text.contains("invalid") || text.contains("expired")) ->
            "短信验证码错误或已过期，请重新获取"
        text.contains("registration token") && (text.contains("invalid") || text.contains("expired")) ->
            "注册验证已过期，请重新验证手机号"
        text.contains("phone is already registered") ||
            text.contains("phone already registered") ->
            "该手机号已注册，请直接登录"
        text.contains("phone is already bound") -> "该手机号已绑定其他账号"
        text.contains("new phone") && text.contains("different") -> "新手机号不能与当前手机号相同"
        text.contains("invalid phone or password") || text.contains("incorrect phone or password") ->
            "手机号或密码错误，请重新输入"
        text.contains("current password") && (text.contains("incorrect") || text.contains("invalid")) ->
            "当前密码错误，请重新输入"
        text.contains("new password") && (text.contains("different") || text.contains("same")) ->
            "新密码不能与当前密码相同"
        text.contains("invalid phone") || (text.contains("phone number") && text.contains("invalid")) ->
            "请输入正确的手机号"
        text.contains("account") &&
            (text.contains("disabled") || text.contains("suspended") ||
                text.contains("unavailable") || text.contains("locked")) ->
            "账号暂时无法使用，请联系客服"
        text.contains("ledger limit") -> "当前会员账本数量已达上限"
        text.contains("sync up to") -> "免费版云备份最多保留 10 单，请删除部分云端记录或升级 Creator Pro"
        text.contains("insufficient points") || serverMessage.contains("积分不足") ->
            "积分不足，无法兑换该商品"
        text.contains("provider unavailable") ||
            (text.contains("payment provider") && text.contains("unavailable")) ->
            "当前支付渠道暂未开放"
        text.contains("验证码") && text.contains("校验失败") ->
            "验证码不正确或已过期，请重新获取"
        text.contains("sha-256") || text.contains("checksum") ->
            "安装包校验失败，请重新下载"
        // Status codes are checked only after every code and keyword rule. A 401 whose body says
        // "incorrect phone or password" therefore gets the password message, not the expired-login
        // one.
        statusCode == 413 -> "请求内容过大，请精简后重试"
        statusCode == 429 -> "操作过于频繁，请稍后再试"
        statusCode == 401 -> "登录已过期，请重新登录"
        statusCode in 500..599 -> "服务暂时不可用，请稍后重试"
        else -> fallback
    }
}

/**
 * Returns the JSON "message" when it is non-blank. Otherwise it returns the whole trimmed body:
 * plain text, or JSON such as {"code":"X"} with no message.
 */
private fun extractServerMessage(responseText: String): String {
    val trimmed = responseText.trim()
    if (trimmed.isBlank()) return ""
    return runCatching { JSONObject(trimmed).optString("message").trim() }
        .getOrDefault("")
        .ifBlank { trimmed }
}

// Only short Chinese text without Latin letters or technical markers is shown to the user as-is.
private fun isSafeChineseBusinessMessage(message: String): Boolean {
    val trimmed = message.trim()
    // Length is counted in UTF-16 chars, so one-character or very long texts are rejected.
    if (trimmed.length !in 2..80) return false
    // At least one character must fall in the basic CJK ideograph block.
    val hasChinese = trimmed.any { it.code in 0x4E00..0x9FFF }
    if (!hasChinese) return false
    if (trimmed.any { it in 'a'..'z' || it in 'A'..'Z' }) return false
    val techWords = listOf("HTTP", "{", "}", "Exception", "Unauthorized", "statusCode", "token", "://")
    return techWords.all { !trimmed.contains(it, ignoreCase = true) }
}

/**
 * The code is uppercased so comparisons ignore case. Non-JSON bodies or a missing "code" field
 * give an empty string.
 */
private fun extractServerCode(responseText: String): String {
    val trimmed = responseText.trim()
    if (trimmed.isBlank()) return ""
    return runCatching { JSONObject(trimmed).optString("code").trim() }
        .getOrDefault("")
        .uppercase()
}

private fun httpStatusFrom(message: String): Int? {
    // Needs whitespace after "HTTP" and exactly three digits, so "HTTP 404" matches while
    // "HTTP/1.1 404" and "HTTP 4040" do not. Only the first match is used.
    return Regex("""\bHTTP\s+(\d{3})\b""", RegexOption.IGNORE_CASE)
        .find(message)
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
}
