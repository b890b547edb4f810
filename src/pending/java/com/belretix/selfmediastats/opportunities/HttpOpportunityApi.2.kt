package com.belretix.selfmediastats.opportunities

import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UnauthorizedSessionInvalidator
import com.belretix.selfmediastats.network.UserFacingHttpException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HttpOpportunityApi private constructor(
    private val baseUrl: String,
    private val unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator,
    private val readTimeoutMillis: Int
) : OpportunityApi {
    override suspend fun list(query: String, cursor: String?, limit: Int): OpportunityPage {
        val params = buildList {
            query.trim().takeIf { it.isNotBlank() }?.let { add("query=${it.urlEncoded()}") }
            cursor?.takeIf { it.isNotBlank() }?.let { add("cursor=${it.urlEncoded()}") }
            add("limit=${limit.coerceIn(1, 50)}")
        }
        val path = "/opportunities?${params.joinToString("&")}"
        return parseOpportunityPage(requestJson("GET", path))
    }

    override suspend fun detail(id: String): Opportunity =
        parseOpportunityDetail(requestJson("GET", "/opportunities/${id.urlEncoded()}"))

    override suspend fun favorites(accessToken: String?): List<Opportunity> =
        parseOpportunityFavorites(requestJson("GET", "/opportunities/favorites", accessToken = accessToken))

    override suspend fun addFavorite(accessToken: String?, id: String) {
        requestJson("PUT", "/opportunities/${id.urlEncoded()}/favorite", accessToken = accessToken)
    }

    override suspend fun removeFavorite(accessToken: String?, id: String) {
        requestJson("DELETE", "/opportunities/${id.urlEncoded()}/favorite", accessToken = accessToken)
    }

    override suspend fun quota(accessToken: String?): OpportunityQuota =
        parseOpportunityQuota(requestJson("GET", "/opportunities/card-quota", accessToken = accessToken))

    override suspend fun cardProfile(accessToken: String?): OpportunityCard =
        parseOpportunityCardProfile(requestJson("GET", "/opportunities/card-profile", accessToken = accessToken))

    override suspend fun submittedIds(accessToken: String?): Set<String> =
        parseSubmittedOpportunityIds(requestJson("GET", "/opportunities/submitted-ids", accessToken = accessToken))

    override suspend fun submissions(
        accessToken: String?,
        query: String,
        cursor: String?,
        limit: Int
    ): OpportunitySubmissionPage {
        val params = buildList {
            query.trim().takeIf { it.isNotBlank() }?.let { add("query=${it.urlEncoded()}") }
            cursor?.takeIf { it.isNotBlank() }?.let { add("cursor=${it.urlEncoded()}") }
            add("limit=${limit.coerceIn(1, 50)}")
        }
        val path = "/opportunities/submissions?${params.joinToString("&")}"
        return parseOpportunitySubmissions(requestJson("GET", path, accessToken = accessToken))
    }

    override suspend fun submitCard(
        accessToken: String?,
        id: String,
        platformAccounts: List<OpportunityPlatformAccount>,
        card: OpportunityCard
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
            throw parseOpportunityHttpError(throwable)
        }

    private suspend fun requestJson(
        method: String,
        path: String,
        body: String? = null,
        accessToken: String? = null
    ): String {
        val lease = accessToken?.takeIf { it.isNotBlank() }?.let { unauthorizedSessionInvalidator.captureLease(it) }
        return withContext(Dispatchers.IO) {
            val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 15_000
                readTimeout = readTimeoutMillis
                setRequestProperty("Accept", "application/json")
                accessToken?.takeIf { it.isNotBlank() }?.let { setRequestProperty("Authorization", "Bearer $it") }
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body) }
                }
            }
            try {
                val responseCode = connection.responseCode
                unauthorizedSessionInvalidator.invalidateIfUnauthorized(lease, responseCode)
                val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream ?: connection.inputStream
                val response = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                if (responseCode !in 200..299) {
                    throw UserFacingHttpException(
                        statusCode = responseCode,
                        responseBody = response,
                        fallbackMessage = "商机服务暂时不可用，请稍后重试"
                    )
                }
                response
            } finally {
                connection.disconnect()
            }
        }
    }

    companion object {
        internal fun create(
            baseUrl: String,
            unauthorizedSessionInvalidator: UnauthorizedSessionInvalidator = UnauthorizedSessionInvalidator.disabled(),
            readTimeoutMillis: Int = 20_000
        ): HttpOpportunityApi =
            HttpOpportunityApi(baseUrl.trimEnd('/'), unauthorizedSessionInvalidator, readTimeoutMillis)

        fun from(sessionStore: SessionStore): HttpOpportunityApi? {
            val baseUrl = com.belretix.selfmediastats.BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL.trim().trimEnd('/')
            if (baseUrl.isBlank()) return null
            return create(baseUrl, UnauthorizedSessionInvalidator(sessionStore))
        }
    }
}
