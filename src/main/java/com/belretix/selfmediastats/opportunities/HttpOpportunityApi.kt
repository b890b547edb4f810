/*
 * Implements OpportunityApi over HttpURLConnection, sending every call through requestJson.
 * requestJson runs on Dispatchers.IO, adds a Bearer header when a token is given, and returns the
 * response text; for a non-2xx code it throws UserFacingHttpException instead. Each public method
 * builds a path and hands the returned text to a parse function. For token-bearing calls, a lease
 * is taken from UnauthorizedSessionInvalidator before the request and passed back with the status
 * code afterwards. Only submitCard converts HTTP errors into OpportunityApiException, via
 * parseOpportunityHttpError. Instances come from the companion, where from returns null when no
 * base URL is configured.
 */
package com.belretix.selfmediastats.opportunities

import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UnauthorizedSessionInvalidator
import com.belretix.selfmediastats.network.UserFacingHttpException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class HttpOpportunityApi private constructor(
    private val baseUrl: String,
    private val unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator,
    private val readTimeoutMillis: Int
) : OpportunityApi {
    override suspend fun list(query: String, cursor: String?, limit: Int): OpportunityPage {
        // A blank query or cursor is left out, and the query is trimmed but the cursor is not. The
        // limit is clamped to 1..50, so 0 becomes 1 and 200 becomes 50.
        val params = buildList {
            query.trim().takeIf { it.isNotBlank() }?.let { add("query=${it.urlEncoded()}") }
            cursor?.takeIf { it.isNotBlank() }?.let { add("cursor=${it.urlEncoded()}") }
            add("limit=${limit.coerceIn(1, 50)}")
        }
        // The path always has a query string, because limit is always added.
        val path = "/opportunities?${params.joinToString("&")}"
        return parseOpportunityPage(requestJson("GET", path))
    }

    override suspend fun detail(id: String): Opportunity =
        parseOpportunityDetail(requestJson("GET", "/opportunities/${id.urlEncoded()}"))

    override suspend fun favorites(accessToken: String): List<Opportunity> =
        parseOpportunityFavorites(requestJson("GET", "/opportunities/favorites", accessToken = accessToken))

    override suspend fun addFavorite(accessToken: String, id: String) {
        requestJson("PUT", "/opportunities/${id.urlEncoded()}/favorite", accessToken = accessToken)
    }

    override suspend fun removeFavorite(accessToken: String, id: String) {
        requestJson("DELETE", "/opportunities/${id.urlEncoded()}/favorite", accessToken = accessToken)
    }

    override suspend fun quota(accessToken: String): OpportunityQuota =
        parseOpportunityQuota(requestJson("GET", "/opportunities/card-quota", accessToken = accessToken))

    override suspend fun cardProfile(accessToken: String): OpportunityCard =
        parseOpportunityCardProfile(requestJson("GET", "/opportunities/card-profile", accessToken = accessToken))

    override suspend fun submittedIds(accessToken: String): Set<String> =
        parseSubmittedOpportunityIds(requestJson("GET", "/opportunities/submitted-ids", accessToken = accessToken))

    override suspend fun submissions(
        accessToken: String,
        query: String,
        cursor: String?,
        limit: Int
    ): OpportunitySubmissionPage {
        // Uses the same parameter rules as list: blank values are dropped and the limit is clamped
        // to 1..50.
        val params = buildList {
            query.trim().takeIf { it.isNotBlank() }?.let { add("query=${it.urlEncoded()}") }
            cursor?.takeIf { it.isNotBlank() }?.let { add("cursor=${it.urlEncoded()}") }
            add("limit=${limit.coerceIn(1, 50)}")
        }
        val path = "/opportunities/submissions?${params.joinToString("&")}"
        return parseOpportunitySubmissions(requestJson("GET", path, accessToken = accessToken))
    }

    override suspend fun submitCard(
        accessToken: String,
        id: String,
        platformAccounts: List<OpportunityPlatformAccount>,
        card: OpportunityCard?
    ): OpportunitySubmissionResult =
        try {
            parseOpportunitySubmission(
                requestJson(
                    method = "POST",
                    path = "/opportunities/${id.urlEncoded()}/submissions",
                    body = opportunitySubmissionBody(platformAccounts, card),
                    accessToken = accessToken
                )
            )
        } catch (throwable: UserFacingHttpException) {
            // Only UserFacingHttpException is reclassified here; I/O and JSON errors pass through
            // unchanged.
            throw parseOpportunityHttpError(throwable)
        }

    private suspend fun requestJson(
        method: String,
        path: String,
        body: String? = null,
        accessToken: String? = null
    ): String {
        // The lease is captured before the request. A null or blank token gives a null lease and
        // also sends no Authorization header.
        val lease = accessToken?.takeIf { it.isNotBlank() }?.let { unauthorizedSessionInvalidator.captureLease(it) }
        return withContext(Dispatchers.IO) {
            val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
                requestMethod = method
                // The connect timeout is fixed at 15 seconds, while the read timeout comes from
                // create and defaults to 20 seconds.
                connectTimeout = 15_000
                readTimeout = readTimeoutMillis
                setRequestProperty("Accept", "application/json")
                accessToken?.takeIf { it.isNotBlank() }?.let { setRequestProperty("Authorization", "Bearer $it") }
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
            }
            try {
                if (body != null) {
                    // The body must be written before responseCode is read, because reading the
                    // code completes the request. use closes the writer.
                    connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body) }
                }
                val responseCode = connection.responseCode
                // The invalidator sees every response code, success included, together with a
                // possibly null lease.
                unauthorizedSessionInvalidator.invalidateIfUnauthorized(lease, responseCode)
                // For a non-2xx code, errorStream may be null. The fallback to inputStream then
                // throws an IOException for a 4xx or 5xx code rather than returning a body.
                val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream ?: connection.inputStream
                val response = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                // The error keeps the raw body so that parseOpportunityHttpError can read its JSON
                // fields.
                if (responseCode !in 200..299) {
                    throw UserFacingHttpException(
                        statusCode = responseCode,
                        responseText = response,
                        fallback = "商机服务暂时不可用，请稍后重试"
                    )
                }
                response
            } finally {
                // The connection is disconnected on both the success path and the throwing path.
                connection.disconnect()
            }
        }
    }

    companion object {
        /**
         * Trailing slashes are stripped so that paths starting with '/' join cleanly. The default
         * invalidator is the disabled one.
         */
        internal fun create(
            baseUrl: String,
            unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator = UnauthorizedSessionInvalidator.disabled(),
            readTimeoutMillis: Int = 20_000
        ): HttpOpportunityApi =
            HttpOpportunityApi(baseUrl.trimEnd('/'), unauthorizedSessionInvalidator, readTimeoutMillis)

        /**
         * The base URL comes from build config. A blank value yields null, so callers must handle
         * the absence of an API.
         */
        fun from(sessionStore: SessionStore): HttpOpportunityApi? {
            val baseUrl = com.belretix.selfmediastats.BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL.trim().trimEnd('/')
            if (baseUrl.isBlank()) return null
            return create(baseUrl, UnauthorizedSessionInvalidator(sessionStore))
        }
    }
}

/**
 * Builds the submission JSON. Each account's platform and accountName are trimmed. A "card" object
 * is added only when a card is passed, and its fields are taken from the normalized card.
 */
fun opportunitySubmissionBody(
    platformAccounts: List<OpportunityPlatformAccount>,
    card: OpportunityCard? = null,
): String = JSONObject()
    .put(
        "platformAccounts",
        JSONArray().apply {
            platformAccounts.forEach { account ->
                put(
                    JSONObject()
                        .put("platform", account.platform.trim())
                        .put("accountName", account.accountName.trim()),
                )
            }
        },
    )
    .apply {
        card?.normalized()?.let { normalizedCard ->
            put(
                "card",
                JSONObject()
                    .put("name", normalizedCard.name)
                    .put("phone", normalizedCard.phone)
                    .put("wechat", normalizedCard.wechat)
                    .put("note", normalizedCard.note),
            )
        }
    }
    .toString()

/**
 * getJSONObject and getString throw JSONException when "item" or any of its four keys is missing,
 * so a partial profile fails rather than yielding blanks.
 */
internal fun parseOpportunityCardProfile(text: String): OpportunityCard {
    val item = JSONObject(text).getJSONObject("item")
    return OpportunityCard(
        name = item.getString("name"),
        phone = item.getString("phone"),
        wechat = item.getString("wechat"),
        note = item.getString("note"),
    ).normalized()
}

fun parseOpportunityHttpError(error: UserFacingHttpException): OpportunityApiException {
    // A body that is not valid JSON becomes an empty object, which yields code Unknown, no missing
    // fields and a null dailyLimit.
    val json = runCatching { JSONObject(error.responseText) }.getOrDefault(JSONObject())
    val code = when (json.optString("code")) {
        "DAILY_LIMIT_REACHED" -> OpportunityErrorCode.DailyLimitReached
        "ALREADY_SUBMITTED" -> OpportunityErrorCode.AlreadySubmitted
        "PROFILE_INCOMPLETE" -> OpportunityErrorCode.ProfileIncomplete
        "INVALID_CARD" -> OpportunityErrorCode.InvalidCard
        else -> OpportunityErrorCode.Unknown
    }
    val missingArray = json.optJSONArray("missing")
    // An absent "missing" array gives an empty list. Otherwise each element is read as a string,
    // in order.
    val missing = missingArray?.let { values -> List(values.length()) { values.getString(it) } }.orEmpty()
    // An absent key and an explicit JSON null both give null.
    val dailyLimit = if (json.has("dailyLimit") && !json.isNull("dailyLimit")) json.getInt("dailyLimit") else null
    return OpportunityApiException(
        code = code,
        missing = missing,
        dailyLimit = dailyLimit,
        message = when (code) {
            OpportunityErrorCode.ProfileIncomplete -> "请先完善名片资料"
            OpportunityErrorCode.InvalidCard -> "请检查名片信息后重试"
            OpportunityErrorCode.DailyLimitReached -> "今日免费发送次数已用完"
            OpportunityErrorCode.AlreadySubmitted -> "该商机已发送过名片"
            // Unknown codes keep the original exception's message, which userFacingHttpError
            // derived from the status, body and fallback.
            OpportunityErrorCode.Unknown -> error.message ?: "商机操作失败"
        },
    )
}

/**
 * Uses form encoding, so a space becomes '+' and '/' becomes %2F. For example, "a b/c" becomes
 * "a+b%2Fc".
 */
internal fun String.urlEncoded(): String = URLEncoder.encode(this, Charsets.UTF_8.name())
