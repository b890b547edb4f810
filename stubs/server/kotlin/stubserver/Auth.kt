// A stand-in for the app's own server, used for tests and local runs: accounts and sessions
// (captcha, SMS login, one-click login, registration, passwords, refresh, rebind, deletion, logout).
package stubserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.time.Duration
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.Deflater
import org.json.JSONObject

/**
 * Serves the sign-in flows from in-memory state. A signed-out SMS request first spends a one-use
 * captcha of the same purpose. It then issues a six-digit code for that phone and purpose, limited
 * by smsCooldownSeconds, and returns the earlier challenge unchanged when the same requestId is
 * sent again. Verifying a code marks the challenge used, and five failed checks block it. For
 * register and password-reset, a verified code yields a ten-minute, one-use purpose token that the
 * later register, password-set or reset call consumes. A session pairs an access token with a
 * refresh token. requireSession accepts only an unrevoked session before its access expiry whose
 * user still exists, and refresh rotates both tokens in place. A password reset revokes all of the
 * user's sessions, and a phone rebind replaces the calling session.
 */
private val PHONE = Regex("^1[3-9]\\d{9}$")
private const val CAPTCHA_ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
private const val MAX_CODE_ATTEMPTS = 5

fun unauthorized(): HttpError = HttpError(401, "UNAUTHORIZED", "Unauthorized")

/** The live session behind the request's bearer token, or 401. */
fun StubState.requireSession(call: Call): StubSession {
    val token = call.bearer ?: throw unauthorized()
    val session = sessions.firstOrNull { it.accessToken == token && !it.revoked } ?: throw unauthorized()
    if (!now().isBefore(session.accessExpiresAt) || session.userId !in users) throw unauthorized()
    return session
}

fun StubState.requireUser(call: Call): StubUser = users.getValue(requireSession(call).userId)

/** The user when a token is sent (401 if it is bad), null when none is sent. */
fun StubState.optionalUser(call: Call): StubUser? = call.bearer?.let { requireUser(call) }

fun Router.authRoutes() {
    for (purpose in listOf("phone-login", "register", "password-reset")) {
        on("POST", "/auth/$purpose/captcha") { createCaptcha(purpose) }
        on("POST", "/auth/$purpose/sms/request") { call ->
            val phone = requirePhone(call.json.text("phone"))
            checkCaptcha(purpose, call.json)
            val user = userByPhone(phone)
            if (purpose == "register" && user?.passwordHash != null) {
                throw HttpError(409, "PHONE_ALREADY_REGISTERED", "Phone is already registered")
            }
            if (purpose == "password-reset" && user == null) {
                throw HttpError(404, "PHONE_NOT_REGISTERED", "Phone is not registered")
            }
            // Verified by phone alone (userId = null), like the other signed-out codes.
            sendSms(purpose, phone, call.json.text("requestId"), userId = null)
        }
    }
    on("POST", "/auth/phone-login/sms/verify") { call ->
        val phone = requirePhone(call.json.text("phone"))
        verifySms("phone-login", phone, call.json, userId = null)
        val user = userByPhone(phone) ?: StubUser(newId(), phone, now()).also { users[it.id] = it }
        sessionJson(createSession(user, call.json))
    }
    on("POST", "/auth/one-click-login") { call ->
        val token = call.json.text("accessToken")
            ?: throw HttpError(400, "INVALID_ONE_CLICK_LOGIN_REQUEST", "Missing number-auth token")
        // A carrier token vouches for one phone, once.
        val phone = numberAuthTokens.remove(token)
            ?: throw HttpError(401, "ONE_CLICK_LOGIN_FAILED", "Number-auth token rejected")
        val user = userByPhone(phone) ?: StubUser(newId(), phone, now()).also { users[it.id] = it }
        sessionJson(createSession(user, call.json))
    }
    on("POST", "/auth/register/sms/verify") { call ->
        val phone = requirePhone(call.json.text("phone"))
        verifySms("register", phone, call.json, userId = null)
        purposeTokenJson("register", phone, "registrationToken")
    }
    on("POST", "/auth/password-reset/sms/verify") { call ->
        val phone = requirePhone(call.json.text("phone"))
        verifySms("password-reset", phone, call.json, userId = null)
        purposeTokenJson("password-reset", phone, "passwordResetToken")
    }
    // Registration and setting a first password both take a registration token.
    for (path in listOf("/auth/register/complete", "/auth/password/set")) {
        on("POST", path) { call ->
            val phone = requirePhone(call.json.text("phone"))
            val password = requirePassword(call.json.text("password"))
            consumePurposeToken("register", phone, call.json.text("registrationToken"))
            val existing = userByPhone(phone)
            if (existing?.passwordHash != null) {
                throw HttpError(409, "PHONE_ALREADY_REGISTERED", "Phone is already registered")
            }
            val user = existing ?: StubUser(newId(), phone, now()).also { users[it.id] = it }
            user.setPassword(password)
            sessionJson(createSession(user, call.json))
        }
    }
    on("POST", "/auth/password-reset/complete") { call ->
        val phone = requirePhone(call.json.text("phone"))
        val password = requirePassword(call.json.text("newPassword"))
        consumePurposeToken("password-reset", phone, call.json.text("passwordResetToken"))
        val user = userByPhone(phone) ?: throw HttpError(404, "PHONE_NOT_REGISTERED", "Phone is not registered")
        user.setPassword(password)
        // A reset signs every device out.
        sessions.filter { it.userId == user.id }.forEach { it.revoked = true }
        obj("phone" to phone, "resetAt" to isoOrNull(now()))
    }
    on("POST", "/auth/password/login") { call ->
        val user = userByPhone(call.json.text("phone").orEmpty())
        if (user == null || !user.passwordMatches(call.json.optString("password"))) {
            throw HttpError(401, null, "Invalid phone or password")
        }
        sessionJson(createSession(user, call.json))
    }
    on("POST", "/auth/refresh") { call ->
        val token = call.json.text("refreshToken") ?: throw unauthorized()
        val session = sessions.firstOrNull { it.refreshToken == token && !it.revoked }
            ?.takeIf { now().isBefore(it.refreshExpiresAt) && it.userId in users }
            ?: throw unauthorized()
        // The refreshed session keeps its userId; both tokens rotate.
        session.accessToken = newToken()
        session.refreshToken = newToken()
        session.accessExpiresAt = now().plus(accessTokenLifetime)
        session.refreshExpiresAt = now().plus(refreshTokenLifetime)
        sessionJson(session)
    }
    on("POST", "/auth/password/change") { call ->
        val user = requireUser(call)
        val current = call.json.optString("currentPassword")
        val next = requirePassword(call.json.text("newPassword"))
        if (!user.passwordMatches(current)) throw HttpError(400, null, "Current password is incorrect")
        if (current == next) throw HttpError(400, null, "New password must be different")
        user.setPassword(next)
        obj("changedAt" to isoOrNull(now()))
    }
    on("POST", "/auth/phone/rebind/request") { call ->
        val user = requireUser(call)
        if (!user.passwordMatches(call.json.optString("currentPassword"))) {
            throw HttpError(400, null, "Current password is incorrect")
        }
        val newPhone = requirePhone(call.json.text("newPhone"))
        if (newPhone == user.phone) throw HttpError(400, null, "New phone must be different")
        if (userByPhone(newPhone) != null) throw HttpError(409, null, "Phone is already bound")
        sendSms("rebind", newPhone, call.json.text("requestId"), user.id)
    }
    on("POST", "/auth/phone/rebind/confirm") { call ->
        val session = requireSession(call)
        val user = users.getValue(session.userId)
        val newPhone = requirePhone(call.json.text("newPhone"))
        verifySms("rebind", newPhone, call.json, user.id)
        if (userByPhone(newPhone) != null) throw HttpError(409, null, "Phone is already bound")
        user.phone = newPhone
        // The session that asked is replaced by a new one for the same user.
        session.revoked = true
        sessionJson(createSession(user, JSONObject(), session.deviceFingerprint, session.deviceName))
    }
    on("POST", "/auth/account-deletion/sms") { call ->
        val user = requireUser(call)
        sendSms("account-deletion", user.phone, call.json.text("requestId"), user.id)
    }
    on("DELETE", "/auth/account") { call ->
        val user = requireUser(call)
        verifySms("account-deletion", user.phone, call.json, user.id)
        users.remove(user.id)
        sessions.removeAll { it.userId == user.id }
        obj("deletedAt" to isoOrNull(now()))
    }
    on("POST", "/auth/logout") { call ->
        val token = call.json.text("refreshToken") ?: throw unauthorized()
        val session = sessions.firstOrNull { it.refreshToken == token && !it.revoked } ?: throw unauthorized()
        session.revoked = true
        obj("loggedOutAt" to isoOrNull(now()))
    }
}

private fun requirePhone(phone: String?): String {
    if (phone == null || !PHONE.matches(phone)) throw HttpError(400, null, "Invalid phone number")
    return phone
}

private fun requirePassword(password: String?): String =
    password?.takeIf { it.length in 6..32 }
        ?: throw HttpError(400, "PASSWORD_INVALID", "Password must be 6 to 32 characters")

private fun StubState.createCaptcha(purpose: String): JSONObject {
    val answer = (1..4).map { CAPTCHA_ALPHABET[random.nextInt(CAPTCHA_ALPHABET.length)] }.joinToString("")
    val captcha = StubCaptcha(newId(), purpose, answer, now().plus(Duration.ofMinutes(5)))
    captchas[captcha.id] = captcha
    println("[stub-server] captcha ${captcha.id} ($purpose) answer: $answer")
    val image = Base64.getEncoder().encodeToString(captchaPng(random))
    return obj(
        "captchaId" to captcha.id,
        "imageBase64" to "data:image/png;base64,$image",
        "expiresAt" to isoOrNull(captcha.expiresAt),
    )
}

/** A captcha is good for one check, whatever its outcome. */
private fun StubState.checkCaptcha(purpose: String, body: JSONObject) {
    val captcha = captchas[body.text("captchaId").orEmpty()]
    val answer = body.text("captchaAnswer").orEmpty()
    val valid = captcha != null && !captcha.used && captcha.purpose == purpose &&
        now().isBefore(captcha.expiresAt) && captcha.answer.equals(answer, ignoreCase = true)
    captcha?.used = true
    if (!valid) throw HttpError(400, "CAPTCHA_INVALID", "Graphic captcha is invalid or expired")
}

private fun StubState.sendSms(purpose: String, phone: String, requestId: String?, userId: String?): JSONObject {
    val previous = smsChallenges.lastOrNull { it.phone == phone && it.purpose == purpose }
    if (previous != null && requestId != null && previous.requestId == requestId) return challengeJson(previous)
    if (previous != null) {
        val wait = smsCooldownSeconds - Duration.between(previous.createdAt, now()).seconds
        if (wait > 0) throw HttpError(429, "SMS_RATE_LIMITED", "Too many SMS requests", retryAfterSeconds = wait)
    }
    val code = (1..6).map { random.nextInt(10) }.joinToString("")
    val challenge = StubSmsChallenge(newId(), purpose, phone, code, requestId, userId, now(), now().plus(Duration.ofMinutes(5)))
    smsChallenges += challenge
    // The code is only printed to standard output, not sent as an SMS, so a test or local run
    // reads it from this log line.
    println("[stub-server] SMS code for $phone ($purpose): $code")
    return challengeJson(challenge)
}

private fun StubState.challengeJson(challenge: StubSmsChallenge): JSONObject = obj(
    "challengeId" to challenge.id,
    "maskedPhone" to challenge.phone.take(3) + "****" + challenge.phone.takeLast(4),
    "retryAfterSeconds" to (smsCooldownSeconds - Duration.between(challenge.createdAt, now()).seconds)
        .coerceAtLeast(0).toInt(),
    "expiresAt" to isoOrNull(challenge.expiresAt),
)

private fun StubState.verifySms(purpose: String, phone: String, body: JSONObject, userId: String?) {
    val challenge = smsChallenges.firstOrNull { it.id == body.text("challengeId") }
    val usable = challenge != null && !challenge.used && challenge.purpose == purpose && challenge.phone == phone &&
        challenge.userId == userId && challenge.attempts < MAX_CODE_ATTEMPTS && now().isBefore(challenge.expiresAt)
    if (!usable || challenge!!.code != body.text("code")) {
        challenge?.let { it.attempts += 1 }
        throw HttpError(400, "SMS_CODE_INVALID", "SMS verification code is invalid or expired")
    }
    challenge.used = true
}

private fun StubState.purposeTokenJson(purpose: String, phone: String, key: String): JSONObject {
    val token = StubPurposeToken(newToken(), purpose, phone, now().plus(Duration.ofMinutes(10)))
    purposeTokens[token.token] = token
    return obj(key to token.token, "expiresAt" to isoOrNull(token.expiresAt))
}

private fun StubState.consumePurposeToken(purpose: String, phone: String, value: String?) {
    val token = purposeTokens[value.orEmpty()]
    if (token == null || token.used || token.purpose != purpose || token.phone != phone || !now().isBefore(token.expiresAt)) {
        throw HttpError(400, "PURPOSE_TOKEN_INVALID", "Verification token is invalid or expired")
    }
    token.used = true
}

private fun StubState.createSession(
    user: StubUser,
    body: JSONObject,
    deviceFingerprint: String? = body.text("deviceFingerprint"),
    deviceName: String? = body.text("deviceName"),
): StubSession = StubSession(
    user.id,
    newToken(),
    newToken(),
    now().plus(accessTokenLifetime),
    now().plus(refreshTokenLifetime),
    deviceFingerprint,
    deviceName,
).also { sessions += it }

private fun StubState.sessionJson(session: StubSession): JSONObject = obj(
    "userId" to session.userId,
    "phone" to users.getValue(session.userId).phone,
    "accessToken" to session.accessToken,
    "refreshToken" to session.refreshToken,
    "expiresAt" to isoOrNull(session.accessExpiresAt),
)

/** A small grey PNG with random noise, built by hand (no AWT); the answer itself is in the log. */
private fun captchaPng(random: java.util.Random): ByteArray {
    val width = 96
    val height = 32
    val pixels = ByteArrayOutputStream()
    repeat(height) {
        pixels.write(0)
        repeat(width) { pixels.write(160 + random.nextInt(96)) }
    }
    val deflater = Deflater()
    deflater.setInput(pixels.toByteArray())
    deflater.finish()
    val compressed = ByteArrayOutputStream()
    val buffer = ByteArray(4096)
    while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer))
    deflater.end()
    val png = ByteArrayOutputStream()
    val out = DataOutputStream(png)
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        out.writeInt(data.size)
        val typed = type.toByteArray() + data
        out.write(typed)
        out.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }
    val header = ByteArrayOutputStream().also { bytes ->
        DataOutputStream(bytes).apply {
            writeInt(width)
            writeInt(height)
            write(byteArrayOf(8, 0, 0, 0, 0))
        }
    }
    chunk("IHDR", header.toByteArray())
    chunk("IDAT", compressed.toByteArray())
    chunk("IEND", ByteArray(0))
    return png.toByteArray()
}
