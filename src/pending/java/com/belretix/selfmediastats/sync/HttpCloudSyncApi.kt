package com.belretix.selfmediastats.sync

import android.content.Context
import com.belretix.selfmediastats.BuildConfig
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SessionLease
import com.belretix.selfmediastats.account.SessionLeaseRefreshExecutor
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.SessionValidityCoordinator
import com.belretix.selfmediastats.accountcloud.AccountCloudApi
import com.belretix.selfmediastats.accountcloud.CloudAccountProfile
import com.belretix.selfmediastats.accountcloud.PlatformMessagesPage
import com.belretix.selfmediastats.accountcloud.SessionBoundAccountCloudApi
import com.belretix.selfmediastats.membership.MembershipApi
import com.belretix.selfmediastats.membership.MembershipCatalog
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionResult
import com.belretix.selfmediastats.membership.MembershipEntitlement
import com.belretix.selfmediastats.membership.MembershipOrder
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.MembershipRecordsPage
import com.belretix.selfmediastats.membership.MembershipRedemptionResult
import com.belretix.selfmediastats.membership.MembershipSubscription
import com.belretix.selfmediastats.membership.NewUserProOffer
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.points.PointsActionResult
import com.belretix.selfmediastats.points.PointsApi
import com.belretix.selfmediastats.points.PointsLedgerPage
import com.belretix.selfmediastats.points.PointsRedemptionResult
import com.belretix.selfmediastats.points.PointsSummary
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class HttpCloudSyncApi private constructor(
    private val baseUrl: String,
    private val sessionStore: SessionStore,
) : CloudSyncApi,
    MembershipApi,
    PointsApi,
    AccountCloudApi,
    SessionBoundAccountCloudApi {
    @Volatile
    private var v2Unsupported = false
    private val sessionValidityCoordinator = SessionValidityCoordinator(HttpAuthApi.from(), sessionStore)
    private val sessionLeaseRefreshExecutor = SessionLeaseRefreshExecutor(sessionStore, sessionValidityCoordinator)

    override suspend fun bootstrap(): List<CloudDealEnvelope> {
        val lease = sessionStore.readSessionLease() ?: error("")
        return parseEnvelopeArray(
            requestJson(
                method = "GET",
                path = "/sync/bootstrap?ownerUserId=${URLEncoder.encode(lease.session.userId, "UTF-8")}",
            ),
        )
    }

    override suspend fun push(changes: List<CloudDealEnvelope>): List<CloudDealEnvelope> {
        val payload =
            JSONObject()
                .put("changes", JSONArray(changes.map { it.toJson() }))
                .toString()
        return parseEnvelopeArray(
            requestJson(
                method = "POST",
                path = "/sync/push",
                body = payload,
            ),
        )
    }

    override suspend fun pull(since: String?): List<CloudDealEnvelope> {
        val session = sessionStore.readSession() ?: error("")
        val query =
            buildList {
                add("ownerUserId=${URLEncoder.encode(session.userId, "UTF-8")}")
                since?.takeIf { it.isNotBlank() }?.let {
                    add("since=${URLEncoder.encode(it, "UTF-8")}")
                }
            }.joinToString("&")
        return parseEnvelopeArray(
            requestJson(
                method = "GET",
                path = "/sync/pull?$query",
            ),
        )
    }

    override suspend fun previewRemoteDeals(): CloudSyncPreview =
        JSONObject(requestJson(method = "GET", path = "/sync/preview")).toCloudSyncPreview()

    override suspend fun clearRemoteDeals(): CloudSyncClearResult =
        JSONObject(requestJson(method = "POST", path = "/sync/clear-deals", body = "{}"))
            .toCloudSyncClearResult()

    override suspend fun bootstrapV2(): List<CloudRecordEnvelope> {
        if (v2Unsupported) return bootstrap().legacyV1Records()
        return try {
            parseCloudRecordArray(
                requestJson(
                    method = "GET",
                    path = "/sync/v2/bootstrap",
                ),
            )
        } catch (error: CloudSyncHttpException) {
            // Servers without the v2 endpoints are served through the v1 API from now on.
            if (!error.code.shouldFallbackToV1()) throw error
            v2Unsupported = true
            bootstrap().legacyV1Records()
        }
    }

    override suspend fun pushV2(changes: List<CloudRecordEnvelope>): List<CloudRecordEnvelope> {
        if (!v2Unsupported) {
            val payload =
                JSONObject()
                    .put("changes", JSONArray(changes.map { it.toJson() }))
                    .toString()
            return parseCloudRecordArray(
                requestJson(
                    method = "POST",
                    path = "/sync/v2/push",
                    body = payload,
                ),
            )
        }
        val userId = sessionStore.readSession()?.userId ?: error("")
        val projectEnvelopes =
            changes
                .filter { it.entityType == CloudEntityType.Project }
                .map { it.toLegacyCloudDealEnvelope(userId) }
        if (projectEnvelopes.isEmpty()) return emptyList()
        return push(projectEnvelopes).legacyV1Records()
            .filter { it.entityType == CloudEntityType.Project }
    }

    override suspend fun pullV2(since: String?): List<CloudRecordEnvelope> {
        if (v2Unsupported) return pull(since).legacyV1Records()
        val query =
            since
                ?.takeIf { it.isNotBlank() }
                ?.let { "?since=${URLEncoder.encode(it, "UTF-8")}" }
                .orEmpty()
        return parseCloudRecordArray(
            requestJson(
                method = "GET",
                path = "/sync/v2/pull$query",
            ),
        )
    }

    override suspend fun getLedgerPolicy(): RemoteLedgerPolicy {
        if (v2Unsupported) return RemoteLedgerPolicy(null, null)
        return JSONObject(requestJson(method = "GET", path = "/sync/v2/policy")).toRemoteLedgerPolicy()
    }

    override suspend fun selectEditableLedger(ledgerId: String): RemoteLedgerPolicy {
        if (v2Unsupported) return RemoteLedgerPolicy(ledgerId, null)
        val payload = JSONObject().put("ledgerId", ledgerId).toString()
        return JSONObject(
            requestJson(
                method = "PUT",
                path = "/sync/v2/policy/editable-ledger",
                body = payload,
            ),
        ).toRemoteLedgerPolicy()
    }

    override suspend fun setDefaultLedger(ledgerId: String): RemoteLedgerPolicy {
        if (v2Unsupported) return RemoteLedgerPolicy(null, ledgerId)
        val payload = JSONObject().put("ledgerId", ledgerId).toString()
        return JSONObject(
            requestJson(
                method = "PUT",
                path = "/sync/v2/policy/default-ledger",
                body = payload,
            ),
        ).toRemoteLedgerPolicy()
    }

    override suspend fun entitlement(): MembershipEntitlement =
        parseMembershipEntitlement(membershipRequestJson("GET", "/membership/entitlement"))

    override suspend fun catalog(): MembershipCatalog =
        parseMembershipCatalog(membershipRequestJson("GET", "/membership/catalog"))

    override suspend fun membershipRecords(
        cursor: String?,
        limit: Int,
    ): MembershipRecordsPage {
        val query = buildList {
            add("limit=${limit.coerceIn(1, 50)}")
            cursor?.takeIf(String::isNotBlank)?.let { add("cursor=${URLEncoder.encode(it, "UTF-8")}") }
        }.joinToString("&", prefix = "?")
        return parseMembershipRecords(membershipRequestJson("GET", "/membership/records$query"))
    }

    override suspend fun newUserProOffer(): NewUserProOffer =
        parseNewUserProOffer(membershipRequestJson("GET", "/membership/new-user-offer"))

    override suspend fun claimNewUserPro(): NewUserProOffer =
        parseNewUserProOffer(membershipRequestJson("POST", "/membership/new-user-offer/claim", body = "{}"))

    override suspend fun createOrder(
        productId: MembershipProductId,
        provider: PaymentProviderId,
        idempotencyKey: String,
    ): MembershipOrder {
        val payload =
            JSONObject()
                .put("productId", productId.wireValue)
                .put("provider", provider.wireValue)
                .put("idempotencyKey", idempotencyKey)
                .toString()
        return parseMembershipOrder(
            membershipRequestJson("POST", "/membership/orders", body = payload),
        )
    }

    override suspend fun order(orderId: String): MembershipOrder {
        val encoded = URLEncoder.encode(orderId, "UTF-8")
        return parseMembershipOrder(membershipRequestJson("GET", "/membership/orders/$encoded"))
    }

    override suspend fun cancelOrder(orderId: String): MembershipOrder {
        val encoded = URLEncoder.encode(orderId, "UTF-8")
        return parseMembershipOrder(
            membershipRequestJson("POST", "/membership/orders/$encoded/cancel", body = "{}"),
        )
    }

    override suspend fun subscription(): MembershipSubscription? =
        parseMembershipSubscription(membershipRequestJson("GET", "/membership/subscription"))

    override suspend fun cancelSubscription(): MembershipSubscription =
        requireNotNull(
            parseMembershipSubscription(
                membershipRequestJson("POST", "/membership/subscription/cancel", body = "{}"),
            ),
        ) { "Missing membership subscription" }

    override suspend fun redeemProWithPoints(idempotencyKey: String): MembershipRedemptionResult {
        val payload =
            JSONObject()
                .put("productId", "")
                .put("idempotencyKey", idempotencyKey)
                .toString()
        return parseMembershipRedemption(
            membershipRequestJson("POST", "/membership/redeem", body = payload),
        )
    }

    override suspend fun redeemProWithCode(
        code: String,
        idempotencyKey: String,
    ): MembershipCodeRedemptionResult {
        val payload =
            JSONObject()
                .put("code", code)
                .put("idempotencyKey", idempotencyKey)
                .toString()
        return parseMembershipCodeRedemption(
            membershipCodeRequestJson("POST", "/membership/redemption-codes/redeem", body = payload),
        )
    }

    override suspend fun pointsSummary(): PointsSummary =
        parsePointsSummary(membershipRequestJson("GET", "/points/summary"))

    override suspend fun pointsLedger(
        cursor: String?,
        limit: Int,
    ): PointsLedgerPage {
        val query = buildList {
            add("limit=${limit.coerceIn(1, 100)}")
            cursor?.takeIf(String::isNotBlank)?.let { add("cursor=${URLEncoder.encode(it, "UTF-8")}") }
        }.joinToString("&", prefix = "?")
        return parsePointsLedgerPage(membershipRequestJson("GET", "/points/ledger$query"))
    }

    override suspend fun checkIn(): PointsActionResult =
        parsePointsAction(membershipRequestJson("POST", "/points/check-in", body = "{}"))

    override suspend fun markFirstImportCompleted(importId: String): PointsActionResult =
        parsePointsAction(
            membershipRequestJson(
                "POST",
                "/points/events/first-import",
                body = JSONObject().put("importId", importId).toString(),
            ),
        )

    override suspend fun claimPointsTask(
        code: String,
        idempotencyKey: String,
    ): PointsActionResult =
        parsePointsAction(
            membershipRequestJson(
                "POST",
                "/points/tasks/${URLEncoder.encode(code, "UTF-8")}/claim",
                body = JSONObject().put("idempotencyKey", idempotencyKey).toString(),
            ),
        )

    override suspend fun redeemPointsProduct(
        productId: String,
        idempotencyKey: String,
    ): PointsRedemptionResult =
        parsePointsRedemption(
            membershipRequestJson(
                "POST",
                "/points/redeem",
                body =
                    JSONObject()
                        .put("productId", productId)
                        .put("idempotencyKey", idempotencyKey)
                        .toString(),
            ),
        )

    override suspend fun accountProfile(): CloudAccountProfile =
        requestJson("GET", "/users/me").parseCloudAccountProfile().absolutizeAvatarUrl()

    override suspend fun updateAccountProfile(
        nickname: String?,
        profileVersion: Int,
    ): CloudAccountProfile =
        requestJson(
            "PATCH",
            "/users/me",
            JSONObject()
                .put("nickname", nickname ?: JSONObject.NULL)
                .put("profileVersion", profileVersion)
                .toString(),
        ).parseCloudAccountProfile().absolutizeAvatarUrl()

    override suspend fun uploadAccountAvatar(
        bytes: ByteArray,
        mimeType: String,
        profileVersion: Int,
    ): CloudAccountProfile =
        requestAvatarMultipart(bytes, mimeType, profileVersion)
            .parseCloudAccountProfile().absolutizeAvatarUrl()

    override suspend fun deleteAccountAvatar(profileVersion: Int): CloudAccountProfile =
        requestJson(
            "DELETE",
            "/users/me/avatar",
            JSONObject().put("profileVersion", profileVersion).toString(),
        ).parseCloudAccountProfile().absolutizeAvatarUrl()

    override suspend fun platformMessages(
        cursor: String?,
        limit: Int,
    ): PlatformMessagesPage = platformMessagesRequest(expectedLease = null, cursor = cursor, limit = limit)

    override suspend fun platformMessagesForLease(
        expectedLease: SessionLease,
        cursor: String?,
        limit: Int,
    ): PlatformMessagesPage =
        platformMessagesRequest(expectedLease = expectedLease, cursor = cursor, limit = limit)

    private suspend fun platformMessagesRequest(
        expectedLease: SessionLease?,
        cursor: String?,
        limit: Int,
    ): PlatformMessagesPage {
        val query = buildList {
            add("limit=${limit.coerceIn(1, 100)}")
            cursor?.takeIf(String::isNotBlank)?.let { add("cursor=${URLEncoder.encode(it, "UTF-8")}") }
        }.joinToString("&", prefix = "?")
        return requestJson(method = "GET", path = "/messages$query", expectedLease = expectedLease)
            .parsePlatformMessagesPage()
    }

    override suspend fun markPlatformMessagesRead(ids: Set<String>): Set<String> =
        markPlatformMessagesReadRequest(expectedLease = null, ids = ids)

    override suspend fun markPlatformMessagesReadForLease(
        expectedLease: SessionLease,
        ids: Set<String>,
    ): Set<String> = markPlatformMessagesReadRequest(expectedLease = expectedLease, ids = ids)

    private suspend fun markPlatformMessagesReadRequest(
        expectedLease: SessionLease?,
        ids: Set<String>,
    ): Set<String> {
        if (ids.isEmpty()) return emptySet()
        val body = JSONObject()
            .put("announcementIds", JSONArray(ids.take(100)))
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/messages/read",
            body = body,
            expectedLease = expectedLease,
        )
        val readIds = JSONObject(response).optJSONArray("readIds") ?: JSONArray()
        return buildSet {
            for (index in 0 until readIds.length()) {
                readIds.optString(index).takeIf(String::isNotBlank)?.let(::add)
            }
        }
    }

    // Relative avatar paths are resolved against the server origin (base URL without "/api").
    private fun CloudAccountProfile.absolutizeAvatarUrl(): CloudAccountProfile {
        val url = avatarUrl ?: return this
        if (!url.startsWith('/')) return this
        val origin = baseUrl.removeSuffix("/api")
        return copy(avatarUrl = origin + url)
    }

    private suspend fun requestAvatarMultipart(
        bytes: ByteArray,
        mimeType: String,
        profileVersion: Int,
    ): String {
        val boundary = "SelfMediaStats-" + System.nanoTime()
        val extension = when (mimeType) {
            "image/png" -> "png"
            "" -> ""
            else -> "jpg"
        }
        val body = ByteArrayOutputStream().use { output ->
            output.write("--$boundary\r\n".toByteArray())
            output.write(
                ("Content-Disposition: form-data; name=\"profileVersion\"\r\n\r\n" +
                    "$profileVersion\r\n").toByteArray(Charsets.UTF_8),
            )
            output.write("--$boundary\r\n".toByteArray())
            output.write(
                ("Content-Disposition: form-data; name=\"avatar\"; " +
                    "filename=\"avatar.$extension\"\r\n").toByteArray(Charsets.UTF_8),
            )
            output.write("Content-Type: $mimeType\r\n\r\n".toByteArray(Charsets.UTF_8))
            output.write(bytes)
            output.write("\r\n--$boundary--\r\n".toByteArray())
            output.toByteArray()
        }
        val response = sessionLeaseRefreshExecutor.execute(
            request = { lease ->
                executeBinaryRequest(
                    method = "POST",
                    path = "/users/me/avatar",
                    body = body,
                    contentType = "multipart/form-data; boundary=$boundary",
                    accessToken = lease.session.accessToken,
                )
            },
            shouldRefresh = { it.code == 401 },
        )
        if (response.code !in 200..299) {
            throw CloudSyncHttpException(
                response.code,
                response.text,
                httpError = cloudSyncHttpError(response.code, response.text),
            )
        }
        return response.text
    }

    private suspend fun membershipRequestJson(
        method: String,
        path: String,
        body: String? = null,
    ): String =
        try {
            requestJson(method, path, body)
        } catch (error: CloudSyncHttpException) {
            throw IllegalStateException(membershipHttpError(error.code, error.responseText), error)
        }

    private suspend fun membershipCodeRequestJson(
        method: String,
        path: String,
        body: String? = null,
    ): String =
        try {
            requestJson(method, path, body) { _, _ -> "会员服务暂时不可用，请稍后重试" }
        } catch (error: CloudSyncHttpException) {
            throw IllegalStateException("会员服务暂时不可用，请稍后重试", error)
        }

    private suspend fun requestJson(
        method: String,
        path: String,
        body: String? = null,
        expectedLease: SessionLease? = null,
        httpError: (code: Int, responseText: String) -> String = ::cloudSyncHttpError,
    ): String {
        val response = sessionLeaseRefreshExecutor.execute(
            expectedLease = expectedLease,
            request = { lease ->
                executeRequest(
                    method = method,
                    path = path,
                    body = body,
                    accessToken = lease.session.accessToken,
                )
            },
            shouldRefresh = { it.code == 401 },
        )
        if (response.code !in 200..299) {
            throw CloudSyncHttpException(
                response.code,
                response.text,
                response.retryAfterSeconds,
                httpError(response.code, response.text),
            )
        }
        return response.text
    }

    private suspend fun executeRequest(
        method: String,
        path: String,
        body: String?,
        accessToken: String,
    ): HttpResponse =
        withContext(Dispatchers.IO) {
            val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 15000
                readTimeout = 20000
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $accessToken")
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body) }
                }
            }
            try {
                val code = connection.responseCode
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                HttpResponse(
                    code = code,
                    text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty(),
                    retryAfterSeconds = parseRetryAfterSeconds(connection.getHeaderField("Retry-After")),
                )
            } finally {
                connection.disconnect()
            }
        }

    private suspend fun executeBinaryRequest(
        method: String,
        path: String,
        body: ByteArray,
        contentType: String,
        accessToken: String,
    ): HttpResponse =
        withContext(Dispatchers.IO) {
            val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 15_000
                readTimeout = 30_000
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $accessToken")
                setRequestProperty("Content-Type", contentType)
                setFixedLengthStreamingMode(body.size)
            }
            try {
                connection.outputStream.use { it.write(body) }
                val code = connection.responseCode
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                HttpResponse(
                    code = code,
                    text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty(),
                    retryAfterSeconds = parseRetryAfterSeconds(connection.getHeaderField("Retry-After")),
                )
            } finally {
                connection.disconnect()
            }
        }

    companion object {
        internal fun create(baseUrl: String, sessionStore: SessionStore): HttpCloudSyncApi =
            HttpCloudSyncApi(baseUrl.trimEnd('/'), sessionStore)

        fun from(context: Context, sessionStore: SessionStore): HttpCloudSyncApi? {
            val base =
                BuildConfig.SELF_MEDIA_STATS_CLOUD_API_BASE_URL
                    .trim()
                    .trimEnd('/')
            if (base.isBlank()) return null
            return create(base, sessionStore)
        }
    }
}
