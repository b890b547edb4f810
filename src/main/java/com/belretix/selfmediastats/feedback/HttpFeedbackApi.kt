/*
 * Sends user feedback as a JSON POST to a configured backend and turns the reply into a
 * FeedbackReceipt. submit serializes the request with toJson, requestJson posts it on the IO
 * dispatcher, and parseReceipt reads the response body. A session lease is taken before the call
 * so that an unauthorized status can invalidate the session. The factory that reads build
 * configuration yields null when no base URL is set.
 */
package com.belretix.selfmediastats.feedback

import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UnauthorizedSessionInvalidator
import com.belretix.selfmediastats.network.UserFacingHttpException
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Built only through the companion factories, which strip trailing slashes from baseUrl.
 */
internal class HttpFeedbackApi private constructor(
    private val baseUrl: String,
    private val unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator,
    private val readTimeoutMillis: Int,
) : FeedbackApi {
    override suspend fun submit(
        accessToken: String,
        request: FeedbackRequest,
    ): FeedbackReceipt = parseReceipt(requestJson(accessToken, request.toJson()))

    private suspend fun requestJson(accessToken: String, body: String): String {
        // Lease of the session behind the token, so an unauthorized response can invalidate it.
        val sessionLease = accessToken.takeIf(String::isNotBlank)?.let { unauthorizedSessionInvalidator.captureLease(it) }
        // HttpURLConnection blocks, so the whole exchange runs on Dispatchers.IO.
        return withContext(Dispatchers.IO) {
            val connection = URL("$baseUrl/feedback").openConnection() as HttpURLConnection
            try {
                connection.apply {
                    requestMethod = "POST"
                    connectTimeout = 15_000
                    readTimeout = readTimeoutMillis
                    doOutput = true
                    setRequestProperty("Accept", "application/json")
                    // A blank token sends no Authorization header, matching the null lease above.
                    accessToken.takeIf(String::isNotBlank)?.let {
                        setRequestProperty("Authorization", "Bearer $it")
                    }
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                // The body is written and the writer closed before responseCode is read, because
                // reading the status sends the request.
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer -> writer.write(body) }
                val status = connection.responseCode
                // Runs for every status before the body is read, so invalidation still happens
                // when the code below throws.
                unauthorizedSessionInvalidator.invalidateIfUnauthorized(sessionLease, status)
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                // errorStream can be null, and then the text is empty rather than a crash.
                val responseText = stream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText).orEmpty()
                // Any non-2xx status becomes a UserFacingHttpException carrying the status, raw
                // body and a fixed user-facing message.
                if (status !in 200..299) throw UserFacingHttpException(status, responseText, "提交失败，请重试")
                responseText
            } finally {
                // Disconnects on both success and exception paths.
                connection.disconnect()
            }
        }
    }

    companion object {
        /**
         * Trimming turns "host/api/" into "host/api", so "$baseUrl/feedback" has a single slash.
         */
        internal fun create(
            baseUrl: String,
            unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator = UnauthorizedSessionInvalidator.disabled(),
            readTimeoutMillis: Int = 20_000,
        ): HttpFeedbackApi = HttpFeedbackApi(
            baseUrl = baseUrl.trimEnd('/'),
            unauthorizedSessionInvalidator = unauthorizedSessionInvalidator,
            readTimeoutMillis = readTimeoutMillis,
        )

        /**
         * Returns null when the configured URL is blank after trimming.
         */
        fun from(sessionStore: SessionStore): HttpFeedbackApi? = com.belretix.selfmediastats.BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL
            .trim()
            .trimEnd('/')
            .takeIf(String::isNotBlank)
            ?.let { create(it, UnauthorizedSessionInvalidator(sessionStore)) }
    }
}

/**
 * All fields are trimmed, and contact is left out entirely when blank.
 */
private fun FeedbackRequest.toJson(): String = JSONObject()
    .put("type", type.trim())
    .put("content", content.trim())
    .put("appVersion", appVersion.trim())
    .apply { contact.trim().takeIf(String::isNotBlank)?.let { put("contact", it) } }
    .toString()

/**
 * A missing field throws JSONException, and createdAt must be ISO-8601 instant text for
 * Instant.parse to succeed.
 */
private fun parseReceipt(json: String): FeedbackReceipt = JSONObject(json).let { body ->
    FeedbackReceipt(
        id = body.getString(""),
        status = body.getString("status"),
        createdAt = Instant.parse(body.getString("createdAt")),
    )
}
