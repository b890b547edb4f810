/*
 * Wraps the account and authentication endpoints of a cloud API as suspend functions. Each public
 * method builds a JSON request body, sends it through requestJson, and parses the JSON reply into
 * a domain object. requestJson does the blocking HTTP work on the IO dispatcher, attaches a bearer
 * token when one is given, and reports every status code to the UnauthorizedSessionInvalidator. On
 * a non-2xx status it throws UserFacingHttpException, after sanitizeAuthErrorResponse has cut the
 * error body down to an allow-listed code or a fixed English message. Instances come only from the
 * companion, and from returns null when no base URL is configured.
 */
package com.belretix.selfmediastats.account

import com.belretix.selfmediastats.network.UserFacingHttpException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale

/**
 * The constructor is private, so the companion's create is the only way in, and it strips trailing
 * slashes from baseUrl. Every path below starts with "/", so joining them never produces a double
 * slash.
 */
class HttpAuthApi private constructor(
    private val baseUrl: String,
    private val unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator,
    private val readTimeoutMillis: Int,
) : AuthApi {
    /**
     * The request body is an empty JSON object. The cast throws ClassCastException if the reply is
     * not a JSON object, and Instant.parse throws if expiresAt is not an ISO-8601 instant ending
     * in Z or an offset.
     */
    override suspend fun createPhoneLoginCaptcha(): GraphicCaptcha {
        val body = requestJson(
            method = "POST",
            path = "/auth/phone-login/captcha",
            body = "{}",
        )
        return (JSONTokener(body).nextValue() as JSONObject).let {
            GraphicCaptcha(
                captchaId = it.getString("captchaId"),
                imageBase64 = it.getString("imageBase64"),
                expiresAt = Instant.parse(it.getString("expiresAt")),
            )
        }
    }

    /**
     * requestId is passed through unchanged with the captcha answer. The reply is parsed into an
     * SmsCodeChallenge, whose challengeId is what verifyPhoneLoginCode sends back.
     */
    override suspend fun requestPhoneLoginCode(request: PhoneLoginCodeRequest): SmsCodeChallenge {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("captchaId", request.captchaId)
            .put("captchaAnswer", request.captchaAnswer)
            .put("requestId", request.requestId)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/phone-login/sms/request",
            body = body,
        )
        return parseSmsChallenge(response)
    }

    /**
     * Device fingerprint and name go with the code. parseSession needs all five session fields in
     * the reply, or it throws JSONException.
     */
    override suspend fun verifyPhoneLoginCode(request: PhoneLoginCodeVerification): UserSession {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("challengeId", request.challengeId)
            .put("code", request.code)
            .put("requestId", request.requestId)
            .put("deviceFingerprint", request.deviceFingerprint)
            .put("deviceName", request.deviceName)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/phone-login/sms/verify",
            body = body,
        )
        return parseSession(response)
    }

    /**
     * Trades an accessToken taken from the request, not a session token, for a full session. No
     * Authorization header is sent.
     */
    override suspend fun loginWithOneClick(request: OneClickLoginRequest): UserSession {
        val body = JSONObject()
            .put("accessToken", request.accessToken)
            .put("requestId", request.requestId)
            .put("deviceFingerprint", request.deviceFingerprint)
            .put("deviceName", request.deviceName)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/one-click-login",
            body = body,
        )
        return parseSession(response)
    }

    /**
     * Same reply shape and parsing as createPhoneLoginCaptcha, only against the registration path.
     */
    override suspend fun createRegistrationCaptcha(): GraphicCaptcha {
        val body = requestJson(
            method = "POST",
            path = "/auth/register/captcha",
            body = "{}",
        )
        return (JSONTokener(body).nextValue() as JSONObject).let {
            GraphicCaptcha(
                captchaId = it.getString("captchaId"),
                imageBase64 = it.getString("imageBase64"),
                expiresAt = Instant.parse(it.getString("expiresAt")),
            )
        }
    }

    override suspend fun requestRegistrationCode(request: RegistrationCodeRequest): SmsCodeChallenge {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("captchaId", request.captchaId)
            .put("captchaAnswer", request.captchaAnswer)
            .put("requestId", request.requestId)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/register/sms/request",
            body = body,
        )
        return parseSmsChallenge(response)
    }

    /**
     * Unlike the login flow, this sends no requestId or device fields. It returns a short-lived
     * registrationToken instead of a session.
     */
    override suspend fun verifyRegistrationCode(request: RegistrationCodeVerification): RegistrationVerification {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("challengeId", request.challengeId)
            .put("code", request.code)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/register/sms/verify",
            body = body,
        )
        return (JSONTokener(response).nextValue() as JSONObject).let {
            RegistrationVerification(
                registrationToken = it.getString("registrationToken"),
                expiresAt = Instant.parse(it.getString("expiresAt")),
            )
        }
    }

    /**
     * Needs the registrationToken returned by verifyRegistrationCode. The reply is a full session,
     * so the user is logged in once registration completes.
     */
    override suspend fun completeRegistration(request: RegistrationCompleteRequest): UserSession {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("password", request.password)
            .put("registrationToken", request.registrationToken)
            .put("deviceFingerprint", request.deviceFingerprint)
            .put("deviceName", request.deviceName)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/register/complete",
            body = body,
        )
        return parseSession(response)
    }

    /**
     * Same parsing as the other captcha methods, against the password-reset path.
     */
    override suspend fun createPasswordResetCaptcha(): GraphicCaptcha {
        val body = requestJson(
            method = "POST",
            path = "/auth/password-reset/captcha",
            body = "{}",
        )
        return (JSONTokener(body).nextValue() as JSONObject).let {
            GraphicCaptcha(
                captchaId = it.getString("captchaId"),
                imageBase64 = it.getString("imageBase64"),
                expiresAt = Instant.parse(it.getString("expiresAt")),
            )
        }
    }

    override suspend fun requestPasswordResetCode(request: PasswordResetCodeRequest): SmsCodeChallenge {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("captchaId", request.captchaId)
            .put("captchaAnswer", request.captchaAnswer)
            .put("requestId", request.requestId)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/password-reset/sms/request",
            body = body,
        )
        return parseSmsChallenge(response)
    }

    /**
     * Returns a passwordResetToken with its expiry. completePasswordReset must send it back.
     */
    override suspend fun verifyPasswordResetCode(request: PasswordResetCodeVerification): PasswordResetVerification {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("challengeId", request.challengeId)
            .put("code", request.code)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/password-reset/sms/verify",
            body = body,
        )
        return (JSONTokener(response).nextValue() as JSONObject).let {
            PasswordResetVerification(
                passwordResetToken = it.getString("passwordResetToken"),
                expiresAt = Instant.parse(it.getString("expiresAt")),
            )
        }
    }

    /**
     * The response body is thrown away. Success means only that requestJson saw a 2xx status
     * without throwing.
     */
    override suspend fun completePasswordReset(request: PasswordResetCompleteRequest) {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("passwordResetToken", request.passwordResetToken)
            .put("newPassword", request.newPassword)
            .toString()
        requestJson(
            method = "POST",
            path = "/auth/password-reset/complete",
            body = body,
        )
    }

    /**
     * Sends a registrationToken like completeRegistration does, but to a separate path, and also
     * returns a session.
     */
    override suspend fun setPassword(request: PasswordSetRequest): UserSession {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("password", request.password)
            .put("registrationToken", request.registrationToken)
            .put("deviceFingerprint", request.deviceFingerprint)
            .put("deviceName", request.deviceName)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/password/set",
            body = body,
        )
        return parseSession(response)
    }

    override suspend fun loginWithPassword(request: PasswordLoginRequest): UserSession {
        val body = JSONObject()
            .put("phone", request.phone)
            .put("password", request.password)
            .put("deviceFingerprint", request.deviceFingerprint)
            .put("deviceName", request.deviceName)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/password/login",
            body = body,
        )
        return parseSession(response)
    }

    /**
     * No access token is passed, so requestJson captures no lease and hands the invalidator a null
     * lease whatever the status.
     */
    override suspend fun refreshSession(refreshToken: String): UserSession {
        val body = JSONObject()
            .put("refreshToken", refreshToken)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/refresh",
            body = body,
        )
        return parseSession(response)
    }

    /**
     * Authenticated call. The access token both sets the bearer header and captures the lease used
     * if a 401 comes back. Nothing is returned on success.
     */
    override suspend fun changePassword(
        accessToken: String,
        currentPassword: String,
        newPassword: String,
    ) {
        val body = JSONObject()
            .put("currentPassword", currentPassword)
            .put("newPassword", newPassword)
            .toString()
        requestJson(
            method = "POST",
            path = "/auth/password/change",
            body = body,
            accessToken = accessToken,
        )
    }

    /**
     * Needs the current password as well as the new phone. The SMS challenge it returns goes to
     * confirmPhoneRebind.
     */
    override suspend fun requestPhoneRebindCode(accessToken: String, request: PhoneRebindCodeRequest): SmsCodeChallenge {
        val body = JSONObject()
            .put("currentPassword", request.currentPassword)
            .put("newPhone", request.newPhone)
            .put("requestId", request.requestId)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/phone/rebind/request",
            body = body,
            accessToken = accessToken,
        )
        return parseSmsChallenge(response)
    }

    /**
     * A successful rebind returns a new session, since the phone stored in the session changes.
     */
    override suspend fun confirmPhoneRebind(accessToken: String, request: PhoneRebindConfirmation): UserSession {
        val body = JSONObject()
            .put("newPhone", request.newPhone)
            .put("challengeId", request.challengeId)
            .put("code", request.code)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/phone/rebind/confirm",
            body = body,
            accessToken = accessToken,
        )
        return parseSession(response)
    }

    /**
     * The body holds only requestId. The phone number is taken from the authenticated session on
     * the server side.
     */
    override suspend fun requestAccountDeletionCode(
        accessToken: String,
        request: AccountDeletionCodeRequest,
    ): SmsCodeChallenge {
        val body = JSONObject()
            .put("requestId", request.requestId)
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/auth/account-deletion/sms",
            body = body,
            accessToken = accessToken,
        )
        return parseSmsChallenge(response)
    }

    /**
     * Sends the SMS challenge id and code as a JSON body on a DELETE request. The reply body is
     * ignored.
     */
    override suspend fun deleteAccount(accessToken: String, confirmation: AccountDeletionConfirmation) {
        val body = JSONObject()
            .put("challengeId", confirmation.challengeId)
            .put("code", confirmation.code)
            .toString()
        requestJson(
            method = "DELETE",
            path = "/auth/account",
            body = body,
            accessToken = accessToken,
        )
    }

    /**
     * Sent without an access token, so a 401 here passes a null lease to the invalidator.
     */
    override suspend fun logout(refreshToken: String) {
        val body = JSONObject()
            .put("refreshToken", refreshToken)
            .toString()
        requestJson(
            method = "POST",
            path = "/auth/logout",
            body = body,
        )
    }

    /**
     * Shared transport for every endpoint. It returns the raw response text on 2xx and throws
     * UserFacingHttpException otherwise. A blank accessToken counts as no token for both the lease
     * and the header.
     */
    private suspend fun requestJson(
        method: String,
        path: String,
        body: String? = null,
        accessToken: String? = null,
    ): String {
        // Captured before the request so a 401 only invalidates the session that made it.
        val authenticatedLease = accessToken
            ?.takeIf(String::isNotBlank)
            ?.let { unauthorizedSessionInvalidator.captureLease(it) }
        // HttpURLConnection blocks, so all network I/O moves to Dispatchers.IO. The lease above is
        // captured first, on the caller's context.
        return withContext(Dispatchers.IO) {
            val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
                requestMethod = method
                // The connect timeout is fixed at 15 seconds. The read timeout comes from the
                // factory and defaults to 20 seconds.
                connectTimeout = 15_000
                readTimeout = readTimeoutMillis
                setRequestProperty("Accept", "application/json")
                // Same blank check as the lease capture, so a lease exists exactly when an
                // Authorization header is sent.
                if (!accessToken.isNullOrBlank()) {
                    setRequestProperty("Authorization", "Bearer $accessToken")
                }
                // doOutput is turned on only when there is a body. A call with a null body sends
                // only headers.
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
            }

            try {
                if (body != null) {
                    // use closes the writer, which flushes the body before the status is read.
                    connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
                        writer.write(body)
                    }
                }
                // Reading responseCode waits for the server's reply. An IOException here reaches
                // the caller, and finally still disconnects.
                val responseCode = connection.responseCode
                // Called for every status, success included, with a lease that may be null. The
                // invalidator decides what counts as unauthorized.
                unauthorizedSessionInvalidator.invalidateIfUnauthorized(authenticatedLease, responseCode)
                val stream = if (responseCode in 200..299) {
                    connection.inputStream
                } else {
                    // errorStream may be null when the server sends no body. The safe calls and
                    // orEmpty then give an empty string, which the sanitizer turns into "".
                    connection.errorStream
                }
                val responseBody = stream?.bufferedReader(Charsets.UTF_8)?.use { reader ->
                    reader.readText()
                }.orEmpty()
                // Raw server text never reaches the exception. Only the sanitized form is passed,
                // and the fixed fallback text covers the case where it is empty.
                if (responseCode !in 200..299) {
                    throw UserFacingHttpException(
                        statusCode = responseCode,
                        fallback = "账号操作失败，请稍后重试",
                        responseText = sanitizeAuthErrorResponse(responseBody),
                    )
                }
                // A 2xx reply with no body returns "". The parse helpers would then throw, but
                // callers that ignore the result never parse it.
                responseBody
            } finally {
                // Runs on success, on thrown errors and on the status exception alike, so every
                // connection is released.
                connection.disconnect()
            }
        }
    }

    /**
     * Each getString throws JSONException when a field is missing or null, so a partial session is
     * never built.
     */
    private fun parseSession(body: String): UserSession {
        val json = JSONTokener(body).nextValue() as JSONObject
        return UserSession(
            userId = json.getString("userId"),
            phone = json.getString("phone"),
            accessToken = json.getString("accessToken"),
            refreshToken = json.getString("refreshToken"),
            expiresAt = Instant.parse(json.getString("expiresAt")),
        )
    }

    /**
     * getInt accepts a number or a numeric string for retryAfterSeconds and throws on anything
     * else.
     */
    private fun parseSmsChallenge(body: String): SmsCodeChallenge {
        return (JSONTokener(body).nextValue() as JSONObject).let {
            SmsCodeChallenge(
                challengeId = it.getString("challengeId"),
                maskedPhone = it.getString("maskedPhone"),
                retryAfterSeconds = it.getInt("retryAfterSeconds"),
                expiresAt = Instant.parse(it.getString("expiresAt")),
            )
        }
    }

    companion object {
        /**
         * Trailing slashes are trimmed, so "base/api//" becomes "base/api". Unless one is
         * supplied, the invalidator is disabled.
         */
        internal fun create(
            baseUrl: String,
            unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator = UnauthorizedSessionInvalidator.disabled(),
            readTimeoutMillis: Int = 20_000,
        ): HttpAuthApi {
            return HttpAuthApi(
                baseUrl = baseUrl.trimEnd('/'),
                unauthorizedSessionInvalidator = unauthorizedSessionInvalidator,
                readTimeoutMillis = readTimeoutMillis,
            )
        }

        /**
         * Returns null when the build-time base URL is blank after trimming, which means no cloud
         * API is configured. Without a sessionStore, a 401 invalidates nothing.
         */
        fun from(sessionStore: SessionStore? = null): HttpAuthApi? {
            val baseUrl = com.belretix.selfmediastats.BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL.trim().trimEnd('/')
            if (baseUrl.isBlank()) {
                return null
            }
            return create(
                baseUrl = baseUrl,
                unauthorizedSessionInvalidator = sessionStore?.let(::UnauthorizedSessionInvalidator)
                    ?: UnauthorizedSessionInvalidator.disabled(),
            )
        }
    }
}

/**
 * Error codes that can be passed to the user-facing layer. Any other non-empty code makes the
 * sanitizer return an empty string.
 */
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
 * Reduces a server error body to either {"code": X} for an allow-listed X, {"message": M} for one
 * of the fixed messages, or "" in every other case.
 */
internal fun sanitizeAuthErrorResponse(responseText: String): String {
    // A body that is not a JSON object, including "", gives "" right away through the non-local
    // return.
    val response = runCatching { JSONObject(responseText) }.getOrElse { return "" }
    // Input is normalized before the lookup, so " sms_rate_limited " becomes SMS_RATE_LIMITED and
    // is returned as {"code":"SMS_RATE_LIMITED"}.
    val code = response.optString("code").trim().uppercase(Locale.ROOT)
    if (code in publicAuthErrorCodes) {
        return JSONObject().put("code", code).toString()
    }
    // A code that is present but not allow-listed drops the whole body, even if its message would
    // match a branch below.
    if (code.isNotEmpty()) return ""

    // Lowercasing with Locale.ROOT makes the English checks case-insensitive and leaves the
    // Chinese phrases unchanged.
    val message = response.optString("message").trim().lowercase(Locale.ROOT)
    // The first matching branch wins. "Invalid phone or password" hits the first branch before the
    // broader "invalid phone" test further down.
    val publicMessage = when {
        message.contains("手机号或密码错误") ||
            message.contains("invalid phone or password") ||
            message.contains("incorrect phone or password") ->
            "Invalid phone or password"
        // Both words are needed, so "current password required" matches nothing here and falls
        // through.
        message.contains("current password") &&
            (message.contains("incorrect") || message.contains("invalid")) ->
            "Current password is incorrect"
        // Checked before the phone branches. A message naming both a new password and a new phone
        // gets the password text.
        message.contains("new password") && (message.contains("different") || message.contains("same")) ->
            "New password must be different"
        message.contains("phone is already registered") ||
            message.contains("phone already registered") ||
            message.contains("已注册") ->
            "Phone is already registered"
        message.contains("phone is already bound") ->
            "Phone is already bound"
        // "different" is required, so "new phone invalid" skips this branch and is caught by the
        // invalid-phone test below.
        message.contains("new phone") && message.contains("different") ->
            "New phone must be different"
        message.contains("invalid phone") ||
            (message.contains("phone number") && message.contains("invalid")) ->
            "Invalid phone number"
        // "account" is needed along with one of four state words, so "account locked" maps here
        // but "locked" alone gives "".
        message.contains("account") &&
            (message.contains("disabled") || message.contains("suspended") ||
                message.contains("unavailable") || message.contains("locked")) ->
            "Account is unavailable"
        else -> null
    }
    // An unmatched message gives "", and requestJson then leaves the user with the fixed fallback
    // text.
    if (publicMessage == null) return ""
    return JSONObject().put("message", publicMessage).toString()
}
