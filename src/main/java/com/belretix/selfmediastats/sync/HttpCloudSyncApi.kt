/*
 * Talks to the cloud backend over HTTP for deal and record sync, ledger policy, membership,
 * points, the account profile and platform messages, and turns each JSON reply into the app's
 * model types. Every call goes through requestJson, or requestAvatarMultipart for the avatar
 * upload. Both hand a request lambda to SessionLeaseRefreshExecutor, which supplies the current
 * session lease and its access token and is told that a 401 means unauthorized. Any reply outside
 * 2xx becomes a CloudSyncHttpException; membership and points calls rewrap it as an
 * IllegalStateException that keeps it as the cause. Instance state shared by the v2 sync calls is
 * the v2Unsupported flag: once bootstrapV2 sees a fallback status, later v2 calls are served by
 * the v1 endpoints. The top-level parsers fill missing JSON fields with fixed defaults, and the
 * extensions at the end walk an exception's cause chain to recover the server's business code and
 * Retry-After value.
 */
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
import com.belretix.selfmediastats.accountcloud.PlatformAnnouncementMessage
import com.belretix.selfmediastats.accountcloud.PlatformMessagesPage
import com.belretix.selfmediastats.accountcloud.SessionBoundAccountCloudApi
import com.belretix.selfmediastats.membership.FREE_CLOUD_DEAL_LIMIT
import com.belretix.selfmediastats.membership.FREE_TASK_LIMIT
import com.belretix.selfmediastats.membership.MembershipApi
import com.belretix.selfmediastats.membership.MembershipBillingMode
import com.belretix.selfmediastats.membership.MembershipCatalog
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionResult
import com.belretix.selfmediastats.membership.MembershipEntitlement
import com.belretix.selfmediastats.membership.MembershipOrder
import com.belretix.selfmediastats.membership.MembershipOrderStatus
import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.membership.MembershipPointsOffer
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.MembershipProductOffer
import com.belretix.selfmediastats.membership.MembershipRecord
import com.belretix.selfmediastats.membership.MembershipRecordSource
import com.belretix.selfmediastats.membership.MembershipRecordStatus
import com.belretix.selfmediastats.membership.MembershipRecordsPage
import com.belretix.selfmediastats.membership.MembershipRedemptionResult
import com.belretix.selfmediastats.membership.MembershipSubscription
import com.belretix.selfmediastats.membership.MembershipSubscriptionStatus
import com.belretix.selfmediastats.membership.NewUserProOffer
import com.belretix.selfmediastats.membership.PaymentProviderAvailability
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.network.userFacingHttpError
import com.belretix.selfmediastats.points.PointsActionResult
import com.belretix.selfmediastats.points.PointsApi
import com.belretix.selfmediastats.points.PointsBalance
import com.belretix.selfmediastats.points.PointsCheckIn
import com.belretix.selfmediastats.points.PointsCheckInCycleDay
import com.belretix.selfmediastats.points.PointsLedgerItem
import com.belretix.selfmediastats.points.PointsLedgerMode
import com.belretix.selfmediastats.points.PointsLedgerPage
import com.belretix.selfmediastats.points.PointsMilestone
import com.belretix.selfmediastats.points.PointsProduct
import com.belretix.selfmediastats.points.PointsProductKind
import com.belretix.selfmediastats.points.PointsRedemptionResult
import com.belretix.selfmediastats.points.PointsSummary
import com.belretix.selfmediastats.points.PointsTask
import com.belretix.selfmediastats.points.PointsTaskCategory
import com.belretix.selfmediastats.points.PointsTaskFrequency
import com.belretix.selfmediastats.points.PointsTaskMode
import com.belretix.selfmediastats.points.PointsTaskProgress
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The constructor is private, so instances come only from the companion's create or from. Both
 * strip trailing slashes from baseUrl, which lets every path start with "/" and be appended
 * directly.
 */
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
    /**
     * Built from the same SessionStore as this client, so a token refresh done by the coordinator
     * is what later reads of the lease return.
     */
    private val sessionValidityCoordinator = SessionValidityCoordinator(HttpAuthApi.from(), sessionStore)
    /**
     * Every network call in this class runs inside this executor's execute. It passes the current
     * lease (or the expected one) to the request lambda and uses the isUnauthorized predicate to
     * spot a 401.
     */
    private val sessionLeaseRefreshExecutor = SessionLeaseRefreshExecutor(sessionStore, sessionValidityCoordinator)

    /**
     * Needs a stored session lease and throws IllegalStateException without one, before any
     * request is made. The owner id is URL-encoded into the query, and the reply is read by
     * parseEnvelopeArray, which accepts a bare array or an object holding "changes" or "deals".
     */
    override suspend fun bootstrap(): List<CloudDealEnvelope> {
        val lease = sessionStore.readSessionLease() ?: error("")
        return parseEnvelopeArray(
            requestJson(
                method = "GET",
                path = "/sync/bootstrap?ownerUserId=${URLEncoder.encode(lease.session.userId, "UTF-8")}",
            ),
        )
    }

    /**
     * Sends the envelopes wrapped as {"changes":[...]}. Each envelope keeps its payload as a
     * string, not as nested JSON, and the server's reply is parsed in the same way as bootstrap.
     */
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

    /**
     * Reads the plain session rather than the lease, and throws IllegalStateException if none is
     * stored. For example, since = "abc" gives "/sync/pull?ownerUserId=<id>&since=abc", while null
     * or blank gives only the ownerUserId parameter.
     */
    override suspend fun pull(since: String?): List<CloudDealEnvelope> {
        val session = sessionStore.readSession() ?: error("")
        val query =
            buildList {
                add("ownerUserId=${URLEncoder.encode(session.userId, "UTF-8")}")
                // A blank since is dropped rather than sent as an empty parameter, so it gets the
                // same request as null.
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

    /**
     * The body comes from toCloudSyncPreview, which falls back to 0 deals and Instant.EPOCH when
     * fields are missing.
     */
    override suspend fun previewRemoteDeals(): CloudSyncPreview =
        JSONObject(requestJson(method = "GET", path = "/sync/preview")).toCloudSyncPreview()

    /**
     * Sends "{}" instead of no body. A non-null body is what makes executeRequest enable output
     * and set the JSON Content-Type header.
     */
    override suspend fun clearRemoteDeals(): CloudSyncClearResult =
        JSONObject(requestJson(method = "POST", path = "/sync/clear-deals", body = "{}"))
            .toCloudSyncClearResult()

    /**
     * Once the flag is set, the v1 bootstrap is called directly and its deals are converted by
     * legacyV1Records. Otherwise the v2 endpoint is tried first.
     */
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
            // The flag is set before the v1 call, so the switch sticks even if that v1 bootstrap
            // then fails. Only this method sets it; pushV2, pullV2 and the policy calls just read
            // it.
            v2Unsupported = true
            bootstrap().legacyV1Records()
        }
    }

    /**
     * In v2 mode, records of every entity type go to /sync/v2/push, each with its payload embedded
     * as a JSON object.
     */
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
        // In v1 mode only Project records can be expressed as legacy deals. Other entity types are
        // not sent, and the owner id comes from the stored session, which must exist or an
        // IllegalStateException is thrown.
        val userId = sessionStore.readSession()?.userId ?: error("")
        val projectEnvelopes =
            changes
                .filter { it.entityType == CloudEntityType.Project }
                .map { it.toLegacyCloudDealEnvelope(userId) }
        // With no Project changes, no request is made at all and an empty list is returned.
        if (projectEnvelopes.isEmpty()) return emptyList()
        // The v1 reply is converted back to records and filtered to Project again, so callers in
        // v1 mode only ever get Project records from this method.
        return push(projectEnvelopes).legacyV1Records()
            .filter { it.entityType == CloudEntityType.Project }
    }

    /**
     * A 404 here propagates as a CloudSyncHttpException, because only bootstrapV2 switches the
     * client over. For example, since = "t1" gives "/sync/v2/pull?since=t1", and null or blank
     * gives "/sync/v2/pull".
     */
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

    /**
     * In v1 mode no request is made, and a policy with both ids null is returned.
     */
    override suspend fun getLedgerPolicy(): RemoteLedgerPolicy {
        if (v2Unsupported) return RemoteLedgerPolicy(null, null)
        return JSONObject(requestJson(method = "GET", path = "/sync/v2/policy")).toRemoteLedgerPolicy()
    }

    /**
     * In v1 mode no request is made: the requested id is echoed back as the editable ledger and
     * the default stays null.
     */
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

    /**
     * In v1 mode no request is made: the requested id is echoed back as the default ledger and the
     * editable one stays null.
     */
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

    /**
     * The membership and points calls go through membershipRequestJson, so HTTP failures reach the
     * caller as an IllegalStateException with the membership message, and the original exception
     * is kept as its cause.
     */
    override suspend fun entitlement(): MembershipEntitlement =
        parseMembershipEntitlement(membershipRequestJson("GET", "/membership/entitlement"))

    override suspend fun catalog(): MembershipCatalog =
        parseMembershipCatalog(membershipRequestJson("GET", "/membership/catalog"))

    /**
     * The limit is clamped to 1..50: limit 0 becomes "?limit=1" and 200 becomes "?limit=50". The
     * "?" prefix is always safe to add because the limit entry keeps the list non-empty, and a
     * blank cursor is left out.
     */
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

    /**
     * The product and provider go over the wire as their wireValue. The idempotency key is sent
     * exactly as the caller gives it.
     */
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

    /**
     * The order id is URL-form-encoded as a path segment, so a space becomes "+".
     */
    override suspend fun order(orderId: String): MembershipOrder {
        val encoded = URLEncoder.encode(orderId, "UTF-8")
        return parseMembershipOrder(membershipRequestJson("GET", "/membership/orders/$encoded"))
    }

    /**
     * Sends "{}" so the POST carries a JSON body and Content-Type, just as in clearRemoteDeals.
     */
    override suspend fun cancelOrder(orderId: String): MembershipOrder {
        val encoded = URLEncoder.encode(orderId, "UTF-8")
        return parseMembershipOrder(
            membershipRequestJson("POST", "/membership/orders/$encoded/cancel", body = "{}"),
        )
    }

    /**
     * Returns null when the server replies with a literal null or with a provider this app cannot
     * map.
     */
    override suspend fun subscription(): MembershipSubscription? =
        parseMembershipSubscription(membershipRequestJson("GET", "/membership/subscription"))

    /**
     * Turns a null result into an IllegalArgumentException from requireNotNull. The cancel call
     * must return a subscription the app can map.
     */
    override suspend fun cancelSubscription(): MembershipSubscription =
        requireNotNull(
            parseMembershipSubscription(
                membershipRequestJson("POST", "/membership/subscription/cancel", body = "{}"),
            ),
        ) { "Missing membership subscription" }

    /**
     * Sent through the general membership path, so failures carry the server-derived membership
     * message, not a fixed one.
     */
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

    /**
     * Uses membershipCodeRequestJson, which replaces any HTTP failure text with one fixed message
     * whatever the status code. Malformed successful replies are turned into their own fixed
     * message by parseMembershipCodeRedemption.
     */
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

    /**
     * Points calls share the membership error wrapping, not the cloud sync message.
     */
    override suspend fun pointsSummary(): PointsSummary =
        parsePointsSummary(membershipRequestJson("GET", "/points/summary"))

    /**
     * The limit is clamped to 1..100 here, unlike the 1..50 used for membership records.
     */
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

    /**
     * The import id is sent in the body only, as {"importId": ...}.
     */
    override suspend fun markFirstImportCompleted(importId: String): PointsActionResult =
        parsePointsAction(
            membershipRequestJson(
                "POST",
                "/points/events/first-import",
                body = JSONObject().put("importId", importId).toString(),
            ),
        )

    /**
     * The task code is URL-encoded into the path, and only the idempotency key travels in the
     * body.
     */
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

    /**
     * Profile calls use requestJson directly, so failures surface as a raw CloudSyncHttpException
     * with the cloud sync message. Each reply has its avatar URL made absolute before it is
     * returned.
     */
    override suspend fun accountProfile(): CloudAccountProfile =
        requestJson("GET", "/users/me").parseCloudAccountProfile().absolutizeAvatarUrl()

    /**
     * A null nickname is sent as explicit JSON null rather than left out, so the key is always
     * present. The profileVersion the caller holds goes with every profile change.
     */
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

    /**
     * Goes through the multipart path instead of requestJson because the body is binary.
     */
    override suspend fun uploadAccountAvatar(
        bytes: ByteArray,
        mimeType: String,
        profileVersion: Int,
    ): CloudAccountProfile =
        requestAvatarMultipart(bytes, mimeType, profileVersion)
            .parseCloudAccountProfile().absolutizeAvatarUrl()

    /**
     * The DELETE carries a JSON body holding the profile version.
     */
    override suspend fun deleteAccountAvatar(profileVersion: Int): CloudAccountProfile =
        requestJson(
            "DELETE",
            "/users/me/avatar",
            JSONObject().put("profileVersion", profileVersion).toString(),
        ).parseCloudAccountProfile().absolutizeAvatarUrl()

    /**
     * Passes no expected lease, so the executor works with whatever lease is current.
     */
    override suspend fun platformMessages(
        cursor: String?,
        limit: Int,
    ): PlatformMessagesPage = platformMessagesRequest(expectedLease = null, cursor = cursor, limit = limit)

    /**
     * Binds the request to a specific lease, which the executor receives as expectedLease.
     */
    override suspend fun platformMessagesForLease(
        expectedLease: SessionLease,
        cursor: String?,
        limit: Int,
    ): PlatformMessagesPage =
        platformMessagesRequest(expectedLease = expectedLease, cursor = cursor, limit = limit)

    /**
     * The same limit clamp (1..100) and cursor handling as the points ledger, then parsing with
     * parsePlatformMessagesPage.
     */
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

    /**
     * Shared by both mark-read entry points; expectedLease is null for the unbound one.
     */
    private suspend fun markPlatformMessagesReadRequest(
        expectedLease: SessionLease?,
        ids: Set<String>,
    ): Set<String> {
        // An empty set returns at once with no network call.
        if (ids.isEmpty()) return emptySet()
        // At most the first 100 ids, in the set's iteration order, are sent. Ids beyond that are
        // not marked and will not appear in the returned set.
        val body = JSONObject()
            .put("announcementIds", JSONArray(ids.take(100)))
            .toString()
        val response = requestJson(
            method = "POST",
            path = "/messages/read",
            body = body,
            expectedLease = expectedLease,
        )
        // A reply without "readIds" counts as nothing marked. Blank entries are skipped, and
        // duplicates collapse in the set.
        val readIds = JSONObject(response).optJSONArray("readIds") ?: JSONArray()
        return buildSet {
            for (index in 0 until readIds.length()) {
                readIds.optString(index).takeIf(String::isNotBlank)?.let(::add)
            }
        }
    }

    // Relative avatar paths are resolved against the server origin (base URL without "/api").
    private fun CloudAccountProfile.absolutizeAvatarUrl(): CloudAccountProfile {
        // A missing URL, or one not starting with "/", such as an already absolute URL, is
        // returned unchanged.
        val url = avatarUrl ?: return this
        if (!url.startsWith('/')) return this
        // For example, a baseUrl ending in "/api" plus an avatar path "/a.png" gives the base
        // without "/api" followed by "/a.png". A baseUrl without that suffix is used whole.
        val origin = baseUrl.removeSuffix("/api")
        return copy(avatarUrl = origin + url)
    }

    /**
     * Builds the whole multipart body in memory as one byte array before sending, and returns the
     * raw response text for the caller to parse.
     */
    private suspend fun requestAvatarMultipart(
        bytes: ByteArray,
        mimeType: String,
        profileVersion: Int,
    ): String {
        // The boundary is made unique per call from System.nanoTime, so it changes with each
        // upload.
        val boundary = "SelfMediaStats-" + System.nanoTime()
        // "image/png" gives the file name avatar.png, and other non-empty MIME types give
        // avatar.jpg. The Content-Type header of the part still carries the original mimeType.
        val extension = when (mimeType) {
            "image/png" -> "png"
            "" -> ""
            else -> "jpg"
        }
        // The part order is the profileVersion field and then the avatar file. Each part starts
        // with "--boundary" and CRLF, and its headers are separated from the content by a blank
        // line.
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
            // The closing delimiter adds "--" after the boundary. The CRLF before it ends the
            // binary content so the image bytes stay intact.
            output.write("\r\n--$boundary--\r\n".toByteArray())
            output.toByteArray()
        }
        // The body and boundary are built once outside the lambda, so each call of the lambda
        // sends the same bytes with the lease's current access token.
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
            isUnauthorized = { it.code == 401 },
        )
        // Unlike requestJson, this path does not pass retryAfterSeconds into the exception.
        if (response.code !in 200..299) {
            throw CloudSyncHttpException(
                response.code,
                response.text,
                message = cloudSyncHttpError(response.code, response.text),
            )
        }
        return response.text
    }

    /**
     * Rewraps HTTP failures as IllegalStateException with a membership message. The original
     * CloudSyncHttpException stays as the cause, so cloudSyncBusinessCode and
     * cloudSyncRetryAfterSeconds can still find it by walking causes.
     */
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

    /**
     * The lambda makes the CloudSyncHttpException carry the fixed message, and the catch then
     * rewraps it with that same fixed message, keeping the HTTP exception as cause.
     */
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

    /**
     * The single JSON request path. The executor runs the call with a lease and handles 401s; any
     * other non-2xx reply is turned into a CloudSyncHttpException whose message comes from
     * httpError.
     */
    private suspend fun requestJson(
        method: String,
        path: String,
        body: String? = null,
        expectedLease: SessionLease? = null,
        httpError: (code: Int, responseText: String) -> String = ::cloudSyncHttpError,
    ): String {
        // A null expectedLease lets the executor choose the current lease; a given one ties the
        // call to that lease.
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
            isUnauthorized = { it.code == 401 },
        )
        // The exception keeps the status code, raw body and parsed Retry-After. The extension
        // functions below read the body and the Retry-After value back through the cause chain.
        if (response.code !in 200..299) {
            throw CloudSyncHttpException(
                response.code,
                response.text,
                response.retryAfterSeconds,
                httpError(response.code, response.text),
            )
        }
        // A 2xx reply with no body returns "", which the array parsers treat as an empty list but
        // JSONObject parsing rejects.
        return response.text
    }

    /**
     * Runs the blocking HttpURLConnection work on Dispatchers.IO and returns status, body text and
     * Retry-After.
     */
    private suspend fun executeRequest(
        method: String,
        path: String,
        body: String?,
        accessToken: String,
    ): HttpResponse =
        withContext(Dispatchers.IO) {
            val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                // Allows 15 seconds to connect and 20 seconds between reads.
                connectTimeout = 15000
                readTimeout = 20000
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $accessToken")
                // Output mode and the JSON Content-Type are only set when there is a body, so GETs
                // send neither.
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
            }
            try {
                if (body != null) {
                    // The body must be written before responseCode is read, because reading the
                    // code sends the request.
                    connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body) }
                }
                val code = connection.responseCode
                // For non-2xx codes the body is read from errorStream, which can be null; the text
                // then becomes "" through orEmpty.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                HttpResponse(
                    code = code,
                    text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty(),
                    retryAfterSeconds = parseRetryAfterSeconds(connection.getHeaderField("Retry-After")),
                )
            } finally {
                // Disconnects in finally, so the connection is released on both success and
                // exceptions.
                connection.disconnect()
            }
        }

    /**
     * The same flow as executeRequest, but for a raw byte body with a caller-given Content-Type.
     */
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
                // The read timeout is 30 seconds, longer than the 20 used for JSON requests.
                readTimeout = 30_000
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $accessToken")
                setRequestProperty("Content-Type", contentType)
                // Fixed-length streaming sends a Content-Length of body.size and streams the bytes
                // instead of buffering them in the connection.
                setFixedLengthStreamingMode(body.size)
            }
            try {
                // Closing the output stream after the write finishes the body before responseCode
                // is read.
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
        /**
         * Strips every trailing slash, so "x/api//" becomes "x/api" and paths such as "/sync/push"
         * join with one slash.
         */
        internal fun create(baseUrl: String, sessionStore: SessionStore): HttpCloudSyncApi =
            HttpCloudSyncApi(baseUrl.trimEnd('/'), sessionStore)

        /**
         * Trims whitespace and trailing slashes from the build-time base URL and returns null when
         * nothing is left. Callers must handle a null client.
         */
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

/**
 * Walks the throwable and its causes and takes the first CloudSyncHttpException whose body parses
 * as a JSON object with a non-blank "code". Bodies that are not JSON fail inside runCatching and
 * are skipped, so the walk goes on to deeper causes.
 */
fun Throwable.cloudSyncBusinessCode(): String? =
    generateSequence(this) { it.cause }
        .filterIsInstance<CloudSyncHttpException>()
        .mapNotNull { httpError ->
            runCatching {
                JSONObject(httpError.responseText).optString("code").trim().takeIf { it.isNotBlank() }
            }.getOrNull()
        }
        .firstOrNull()

/**
 * Returns the first non-null Retry-After found along the cause chain. It also works through the
 * IllegalStateException wrapping that membershipRequestJson adds.
 */
fun Throwable.cloudSyncRetryAfterSeconds(): Int? =
    generateSequence(this) { it.cause }
        .filterIsInstance<CloudSyncHttpException>()
        .mapNotNull { it.retryAfterSeconds }
        .firstOrNull()

// Accepts only plain decimal seconds, at most one day.
fun parseRetryAfterSeconds(value: String?): Int? =
    value?.takeIf { it.matches(Regex("[0-9]+")) }
        ?.toLongOrNull()
        ?.takeIf { it in 0..86400 }
        ?.toInt()

/**
 * Passes the status and body to userFacingHttpError with a fixed cloud sync fallback message.
 */
fun cloudSyncHttpError(code: Int, responseText: String): String {
    return userFacingHttpError(code, responseText, "云同步失败，请稍后重试")
}

/**
 * A missing, null or blank updatedAt becomes Instant.EPOCH. A present but malformed timestamp
 * makes Instant.parse throw.
 */
private fun JSONObject.toCloudSyncPreview(): CloudSyncPreview =
    CloudSyncPreview(
        activeDealCount = optInt("activeDealCount", 0),
        updatedAt = nullableString(this, "updatedAt")?.let { Instant.parse(it) } ?: Instant.EPOCH,
    )

/**
 * The same defaults as the preview: 0 deleted and EPOCH when clearedAt is absent.
 */
private fun JSONObject.toCloudSyncClearResult(): CloudSyncClearResult =
    CloudSyncClearResult(
        deletedCount = optInt("deletedCount", 0),
        clearedAt = nullableString(this, "clearedAt")?.let { Instant.parse(it) } ?: Instant.EPOCH,
    )

/**
 * Missing fields take defaults that depend on the plan. For an otherwise empty Free reply, the
 * ledger and device limits are 1, trash retention is 30 days, the opportunity limit is 3, and the
 * sync and task limits come from the Free constants. Any other plan gets limits of 5, 365 days and
 * null caps, and the Pro-only flags are true only for Pro.
 */
private fun toMembershipEntitlement(json: JSONObject): MembershipEntitlement {
    val plan = MembershipPlan.fromWireValue(json.optString("plan"))
    return MembershipEntitlement(
        plan = plan,
        expiresAt = nullableString(json, "expiresAt")?.let { Instant.parse(it) },
        ledgerLimit = json.optInt("ledgerLimit", if (plan == MembershipPlan.Free) 1 else 5),
        syncDealLimit = when {
            // An explicit JSON null is treated like a missing key and falls through to the plan
            // default. For Free, a null syncDealLimit still gives FREE_CLOUD_DEAL_LIMIT rather
            // than no limit.
            json.has("syncDealLimit") && !json.isNull("syncDealLimit") -> json.optInt("syncDealLimit")
            plan == MembershipPlan.Free -> FREE_CLOUD_DEAL_LIMIT
            else -> null
        },
        taskLimit = when {
            json.has("taskLimit") && !json.isNull("taskLimit") -> json.optInt("taskLimit")
            plan == MembershipPlan.Free -> FREE_TASK_LIMIT
            else -> null
        },
        cloudBackup = json.optBoolean("cloudBackup", true),
        bidirectionalSync = json.optBoolean("bidirectionalSync", plan == MembershipPlan.Pro),
        deviceLimit = json.optInt("deviceLimit", if (plan == MembershipPlan.Free) 1 else 5),
        trashRetentionDays = json.optInt("trashRetentionDays", if (plan == MembershipPlan.Free) 30 else 365),
        advancedStats = json.optBoolean("advancedStats", plan == MembershipPlan.Pro),
        dataImport = json.optBoolean("dataImport", true),
        exportHistory = json.optBoolean("exportHistory", plan == MembershipPlan.Pro),
        opportunityDailyLimit = when {
            // The same rule applies here: an explicit value wins, otherwise Free gets 3 and other
            // plans null.
            json.has("opportunityDailyLimit") && !json.isNull("opportunityDailyLimit") -> json.optInt("opportunityDailyLimit")
            plan == MembershipPlan.Free -> 3
            else -> null
        },
        securityLock = json.optBoolean("securityLock", plan == MembershipPlan.Pro),
    )
}

fun parseMembershipEntitlement(responseText: String): MembershipEntitlement =
    toMembershipEntitlement(JSONObject(responseText))

/**
 * A missing array becomes an empty list. Products and providers whose id does not map are skipped
 * with continue, while points products are kept without any id check.
 */
fun parseMembershipCatalog(responseText: String): MembershipCatalog {
    val json = JSONObject(responseText)
    val products = json.optJSONArray("products") ?: JSONArray()
    val pointsProducts = json.optJSONArray("pointsProducts") ?: JSONArray()
    val providers = json.optJSONArray("providers") ?: JSONArray()
    return MembershipCatalog(
        products = buildList {
            for (index in 0 until products.length()) {
                // getJSONObject throws JSONException if an array element is not an object, which
                // fails the whole catalog.
                val item = products.getJSONObject(index)
                val id = MembershipProductId.fromWireValue(item.optString("id")) ?: continue
                add(
                    MembershipProductOffer(
                        id = id,
                        title = item.optString("title"),
                        priceCents = item.optInt("priceCents"),
                        compareAtCents = nullableInt(item, "compareAtCents"),
                        durationDays = item.optInt("durationDays"),
                        billingMode = MembershipBillingMode.fromWireValue(item.optString("billingMode", "one_time")),
                        isPublic = item.optBoolean("public", true),
                        available = item.optBoolean("available", true),
                    ),
                )
            }
        },
        pointsProducts = buildList {
            for (index in 0 until pointsProducts.length()) {
                val item = pointsProducts.getJSONObject(index)
                add(
                    MembershipPointsOffer(
                        id = item.optString("id"),
                        title = item.optString("title"),
                        points = item.optInt("points"),
                        durationDays = item.optInt("durationDays"),
                    ),
                )
            }
        },
        providers = buildList {
            for (index in 0 until providers.length()) {
                val item = providers.getJSONObject(index)
                val id = PaymentProviderId.fromWireValue(item.optString("id")) ?: continue
                add(
                    PaymentProviderAvailability(
                        id = id,
                        displayName = item.optString("displayName"),
                        available = item.optBoolean("available", false),
                        billingModes = buildSet {
                            // The modes are collected into a set, so a mode listed twice appears
                            // once.
                            val modes = item.optJSONArray("billingModes") ?: JSONArray()
                            for (modeIndex in 0 until modes.length()) {
                                add(MembershipBillingMode.fromWireValue(modes.optString(modeIndex)))
                            }
                        },
                    ),
                )
            }
        },
    )
}

/**
 * id, productId and provider are required: getString throws JSONException when they are missing,
 * and ids that do not map raise IllegalStateException. paymentPayload may be an object, which is
 * re-serialized, or a string, where blank becomes null.
 */
fun parseMembershipOrder(responseText: String): MembershipOrder {
    val json = JSONObject(responseText)
    return MembershipOrder(
        id = json.getString("id"),
        productId = MembershipProductId.fromWireValue(json.getString("productId"))
            ?: error("Unknown membership product"),
        provider = PaymentProviderId.fromWireValue(json.getString("provider"))
            ?: error("Unknown payment provider"),
        amountCents = json.optInt("amountCents"),
        currency = json.optString("currency", "CNY"),
        status = MembershipOrderStatus.fromWireValue(json.optString("status")),
        providerAvailable = json.optBoolean("providerAvailable", false),
        paymentPayload = when (val payload = json.opt("paymentPayload")) {
            is JSONObject -> payload.toString()
            is String -> payload.ifBlank { null }
            else -> null
        },
        expiresAt = nullableString(json, "expiresAt")?.let { Instant.parse(it) },
        paidAt = nullableString(json, "paidAt")?.let { Instant.parse(it) },
        message = nullableString(json, "message"),
        errorCode = nullableString(json, "errorCode"),
    )
}

/**
 * A literal "null" reply, even with surrounding whitespace, returns null before JSON parsing,
 * which would otherwise fail on it. A provider that does not map also gives null instead of an
 * error.
 */
fun parseMembershipSubscription(responseText: String): MembershipSubscription? {
    if (responseText.trim() == "null") return null
    val json = JSONObject(responseText)
    val provider = PaymentProviderId.fromWireValue(json.optString("provider")) ?: return null
    return MembershipSubscription(
        id = json.getString("id"),
        provider = provider,
        status = MembershipSubscriptionStatus.fromWireValue(json.optString("status")),
        amountCents = json.optInt("amountCents"),
        currency = json.optString("currency", "CNY"),
        nextChargeAt = nullableString(json, "nextChargeAt")?.let { Instant.parse(it) },
        graceEndsAt = nullableString(json, "graceEndsAt")?.let { Instant.parse(it) },
        lastChargedAt = nullableString(json, "lastChargedAt")?.let { Instant.parse(it) },
        canceledAt = nullableString(json, "canceledAt")?.let { Instant.parse(it) },
        canCancel = json.optBoolean("canCancel", false),
    )
}

/**
 * id and productId are required and throw JSONException when absent; the other fields fall back to
 * 0, null or "".
 */
fun parseMembershipRedemption(responseText: String): MembershipRedemptionResult {
    val json = JSONObject(responseText)
    return MembershipRedemptionResult(
        id = json.getString("id"),
        productId = json.getString("productId"),
        pointsSpent = json.optInt("pointsSpent"),
        balanceAfter = json.optInt("balanceAfter"),
        expiresAt = nullableString(json, "expiresAt")?.let { Instant.parse(it) },
        status = json.optString("status"),
    )
}

// Any missing or malformed field is reported as an invalid membership response.
fun parseMembershipCodeRedemption(responseText: String): MembershipCodeRedemptionResult =
    try {
        // Any exception from here to the end of the block is caught below and reported with one
        // message, with the original kept as cause.
        val json = JSONObject(responseText)
        val redemptionId = json.getString("redemptionId").takeIf { it.isNotBlank() } ?: error("Missing redemption id")
        val batchId = json.getString("batchId").takeIf { it.isNotBlank() } ?: error("Missing batch id")
        // Only the exact status "redeemed" is accepted; any other value fails the check.
        check(json.getString("status") == "redeemed")
        // durationDays must be a JSON number, not a string.
        val durationDays = json.get("durationDays") as? Number ?: error("Invalid duration")
        // Both checks are needed. A value of 30.5 passes toInt() == 30 but fails the Double
        // comparison, so only exactly 30 is accepted.
        check(durationDays.toDouble() == 30.0 && durationDays.toInt() == 30)
        // The key must be present. An explicit null gives no previous expiry, while a missing key
        // makes get throw JSONException.
        val previousExpiresAt = when (val value = json.get("previousExpiresAt")) {
            JSONObject.NULL -> null
            is String -> Instant.parse(value)
            else -> error("Invalid previous expiry")
        }
        val expiresAt = json.get("expiresAt") as? String ?: error("Invalid expiry")
        // replayed must be a real JSON boolean; a string such as "true" is rejected.
        val replayed = json.get("replayed") as? Boolean ?: error("Invalid replay state")
        MembershipCodeRedemptionResult(
            redemptionId = redemptionId,
            batchId = batchId,
            durationDays = durationDays.toInt(),
            previousExpiresAt = previousExpiresAt,
            expiresAt = Instant.parse(expiresAt),
            replayed = replayed,
        )
    } catch (e: Exception) {
        // All parse and validation failures collapse into this one IllegalStateException, with the
        // original exception kept as cause.
        throw IllegalStateException("会员服务响应无效", e)
    }

/**
 * Every flag defaults to false, and the two timestamps are null when absent or blank.
 */
fun parseNewUserProOffer(responseText: String): NewUserProOffer {
    val json = JSONObject(responseText)
    return NewUserProOffer(
        eligible = json.optBoolean("eligible", false),
        claimed = json.optBoolean("claimed", false),
        expiresAt = nullableString(json, "expiresAt")?.let { Instant.parse(it) },
        claimDeadline = nullableString(json, "claimDeadline")?.let { Instant.parse(it) },
        reminderAllowed = json.optBoolean("reminderAllowed", false),
    )
}

/**
 * A missing "items" array gives an empty page. Each record's startedAt falls back to EPOCH, while
 * expiresAt and the price fields stay null when absent.
 */
fun parseMembershipRecords(responseText: String): MembershipRecordsPage {
    val json = JSONObject(responseText)
    val items = json.optJSONArray("items")
    return MembershipRecordsPage(
        items = items.toObjectList { item ->
            MembershipRecord(
                id = item.optString("id"),
                title = item.optString("title"),
                sourceLabel = item.optString("sourceLabel"),
                sourceType = MembershipRecordSource.fromWireValue(item.optString("sourceType")),
                durationDays = item.optInt("durationDays"),
                startedAt = nullableString(item, "startedAt")?.let { Instant.parse(it) } ?: Instant.EPOCH,
                expiresAt = nullableString(item, "expiresAt")?.let { Instant.parse(it) },
                status = MembershipRecordStatus.fromWireValue(item.optString("status")),
                productId = nullableString(item, "productId"),
                amountCents = nullableInt(item, "amountCents"),
                currency = nullableString(item, "currency"),
                billingMode = nullableString(item, "billingMode")?.let { MembershipBillingMode.fromWireValue(it) },
            )
        },
        nextCursor = nullableString(json, "nextCursor"),
    )
}

/**
 * Missing balance or checkIn objects are replaced by empty ones, so their fields take the defaults
 * below. roundDay and todayPoints default to 1 and the counters to 0.
 */
fun parsePointsSummary(responseText: String): PointsSummary {
    val json = JSONObject(responseText)
    val balance = json.optJSONObject("balance") ?: JSONObject()
    val checkIn = json.optJSONObject("checkIn") ?: JSONObject()
    return PointsSummary(
        PointsBalance(
            balance.optInt("total"),
            balance.optInt("todayEarned"),
            balance.optInt("expiresWithin30Days"),
        ),
        PointsCheckIn(
            checkIn.optString("date"),
            checkIn.optInt("consecutiveDays"),
            checkIn.optInt("roundDay", 1),
            checkIn.optBoolean("checkedInToday", false),
            checkIn.optInt("todayPoints", 1),
            checkIn.optJSONArray("cycle").toObjectList { day ->
                PointsCheckInCycleDay(day.optInt("day"), day.optInt("points"))
            },
            checkIn.optJSONArray("milestones").toObjectList { milestone ->
                PointsMilestone(
                    milestone.optInt("day"),
                    milestone.optInt("points"),
                    milestone.optBoolean("reached", false),
                )
            },
        ),
        json.optJSONArray("tasks").toObjectList { item ->
            val progress = item.optJSONObject("progress")
            // progress is null when the task has no "progress" object, and the optInt calls then
            // default to 0.
            PointsTask(
                item.optString("code"),
                item.optString("title"),
                item.optInt("points"),
                PointsTaskMode.fromWireValue(item.optString("mode")),
                PointsTaskFrequency.fromWireValue(item.optString("frequency")),
                PointsTaskCategory.fromWireValue(item.optString("category")),
                item.optBoolean("claimed", false),
                item.optBoolean("eligible", false),
                progress?.let { PointsTaskProgress(it.optInt("current"), it.optInt("target")) },
                item.optString("description"),
            )
        },
        json.optJSONArray("products").toObjectList { item ->
            PointsProduct(
                item.optString("id"),
                item.optString("title"),
                item.optString("description"),
                item.optInt("points"),
                PointsProductKind.fromWireValue(item.optString("kind")),
                nullableInt(item, "durationDays"),
                nullableInt(item, "rollingLimitDays"),
                item.optBoolean("owned", false),
                item.optInt("quantity"),
            )
        },
        json.optJSONArray("ledger").toObjectList { item ->
            PointsLedgerItem(
                item.optString("id"),
                item.optString("type"),
                item.optString("source"),
                item.optInt("points"),
                item.optString("description"),
                nullableString(item, "createdAt")?.let { Instant.parse(it) } ?: Instant.EPOCH,
                nullableString(item, "expiresAt")?.let { Instant.parse(it) },
                PointsLedgerMode.fromWireValue(item.optString("mode")),
                item.optInt("balanceAfter"),
            )
        },
    )
}

/**
 * Builds ledger items exactly as parsePointsSummary does, and adds the nextCursor for paging.
 */
fun parsePointsLedgerPage(responseText: String): PointsLedgerPage {
    val json = JSONObject(responseText)
    return PointsLedgerPage(
        json.optJSONArray("items").toObjectList { item ->
            PointsLedgerItem(
                item.optString("id"),
                item.optString("type"),
                item.optString("source"),
                item.optInt("points"),
                item.optString("description"),
                nullableString(item, "createdAt")?.let { Instant.parse(it) } ?: Instant.EPOCH,
                nullableString(item, "expiresAt")?.let { Instant.parse(it) },
                PointsLedgerMode.fromWireValue(item.optString("mode")),
                item.optInt("balanceAfter"),
            )
        },
        nullableString(json, "nextCursor"),
    )
}

/**
 * A missing userId becomes "" and a missing profileVersion becomes 0. A blank nickname or
 * avatarUrl is read as null through nullableString.
 */
fun String.parseCloudAccountProfile(): CloudAccountProfile {
    val json = JSONObject(this)
    return CloudAccountProfile(
        json.optString("userId"),
        nullableString(json, "nickname"),
        nullableString(json, "avatarUrl"),
        json.optInt("profileVersion"),
        nullableString(json, "profileUpdatedAt")?.let { Instant.parse(it) } ?: Instant.EPOCH,
    )
}

/**
 * A missing publishedAt becomes EPOCH, and isRead defaults to false.
 */
fun String.parsePlatformMessagesPage(): PlatformMessagesPage {
    val json = JSONObject(this)
    return PlatformMessagesPage(
        json.optJSONArray("items").toObjectList { item ->
            PlatformAnnouncementMessage(
                item.optString("id"),
                item.optString("title"),
                item.optString("summary"),
                item.optString("body"),
                item.optString("category"),
                nullableString(item, "publishedAt")?.let { Instant.parse(it) } ?: Instant.EPOCH,
                item.optBoolean("isRead"),
                nullableString(item, "readAt")?.let { Instant.parse(it) },
            )
        },
        nullableString(json, "nextCursor"),
    )
}

/**
 * date and consecutiveDays stay null when absent; the point counts default to 0.
 */
fun parsePointsAction(responseText: String): PointsActionResult {
    val json = JSONObject(responseText)
    return PointsActionResult(
        json.optString("status"),
        nullableString(json, "date"),
        nullableInt(json, "consecutiveDays"),
        json.optInt("basePoints"),
        json.optInt("milestonePoints"),
        json.optInt("pointsAwarded"),
    )
}

/**
 * Every field is optional here: missing ids become "" and counts 0, unlike
 * parseMembershipRedemption, which requires id and productId.
 */
fun parsePointsRedemption(responseText: String): PointsRedemptionResult {
    val json = JSONObject(responseText)
    return PointsRedemptionResult(
        json.optString("id"),
        json.optString("productId"),
        json.optInt("pointsSpent"),
        json.optInt("balanceAfter"),
        nullableString(json, "expiresAt")?.let { Instant.parse(it) },
        json.optString("status"),
    )
}

/**
 * Mirrors cloudSyncHttpError with the membership fallback message, and is used by
 * membershipRequestJson.
 */
fun membershipHttpError(code: Int, responseText: String): String {
    return userFacingHttpError(code, responseText, "会员服务暂时不可用，请稍后重试")
}

/**
 * The record's entityId becomes the cloudId, and localId is read out of the payload's own JSON. A
 * blank payload is parsed as "{}", giving a null localId, and a malformed one throws
 * JSONException.
 */
private fun CloudRecordEnvelope.toLegacyCloudDealEnvelope(
    ownerUserId: String,
): CloudDealEnvelope {
    val payload = JSONObject(this.payload.ifBlank { "{}" })
    return CloudDealEnvelope(
        cloudId = entityId,
        localId = nullableLong(payload, "localId"),
        ownerUserId = ownerUserId,
        payload = this.payload,
        syncVersion = version,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
    )
}
/**
 * Blank text is read as "[]". An object reply uses its "changes" array, then "deals", then
 * nothing; any other top-level value gives an empty list.
 */
private fun parseEnvelopeArray(text: String): List<CloudDealEnvelope> {
    val value = JSONTokener(text.ifBlank { "[]" }).nextValue()
    val array = when (value) {
        is JSONArray -> value
        is JSONObject -> value.optJSONArray("changes") ?: value.optJSONArray("deals") ?: JSONArray()
        else -> JSONArray()
    }
    return buildList {
        // A non-object element makes getJSONObject throw, failing the whole list.
        for (index in 0 until array.length()) {
            add(toCloudDealEnvelope(array.getJSONObject(index)))
        }
    }
}

/**
 * The same tolerant reading as parseEnvelopeArray, but an object reply falls back to a "records"
 * array instead of "deals".
 */
fun parseCloudRecordArray(text: String): List<CloudRecordEnvelope> {
    val value = JSONTokener(text.ifBlank { "[]" }).nextValue()
    val array = when (value) {
        is JSONArray -> value
        is JSONObject -> value.optJSONArray("changes") ?: value.optJSONArray("records") ?: JSONArray()
        else -> JSONArray()
    }
    return buildList {
        for (index in 0 until array.length()) {
            add(toCloudRecordEnvelope(array.getJSONObject(index)))
        }
    }
}

/**
 * Only 404, 405 and 501 switch to v1. Other failures such as 401 or 500 are rethrown by
 * bootstrapV2.
 */
fun Int.shouldFallbackToV1(): Boolean =
    this == 404 || this == 405 || this == 501

/**
 * Blank or absent ids become null through nullableString.
 */
private fun JSONObject.toRemoteLedgerPolicy(): RemoteLedgerPolicy =
    RemoteLedgerPolicy(
        selectedEditableLedgerId = nullableString(this, "selectedEditableLedgerId"),
        defaultLedgerId = nullableString(this, "defaultLedgerId"),
    )

/**
 * ownerUserId, payload and updatedAt are required and throw when missing; syncVersion defaults to
 * 0.
 */
private fun toCloudDealEnvelope(json: JSONObject): CloudDealEnvelope =
    CloudDealEnvelope(
        cloudId = nullableString(json, "cloudId"),
        localId = nullableLong(json, "localId"),
        ownerUserId = json.getString("ownerUserId"),
        payload = json.getString("payload"),
        syncVersion = json.optInt("syncVersion", 0),
        updatedAt = Instant.parse(json.getString("updatedAt")),
        deletedAt = nullableString(json, "deletedAt")?.let { Instant.parse(it) },
    )

/**
 * The payload may arrive as a nested object, which is re-serialized, or as a string. Anything
 * else, including a missing key, becomes "{}".
 */
private fun toCloudRecordEnvelope(json: JSONObject): CloudRecordEnvelope {
    val payload = when (val value = json.opt("payload")) {
        is JSONObject -> value.toString()
        is String -> value
        else -> "{}"
    }
    return CloudRecordEnvelope(
        entityType = CloudEntityType.fromWireValue(json.getString("entityType")),
        entityId = json.getString("entityId"),
        ledgerId = nullableString(json, "ledgerId"),
        payload = payload,
        version = json.optInt("version", 0),
        updatedAt = Instant.parse(json.getString("updatedAt")),
        deletedAt = nullableString(json, "deletedAt")?.let { Instant.parse(it) },
        lastModifiedDeviceId = nullableString(json, "lastModifiedDeviceId"),
    )
}

/**
 * Nullable fields are written as explicit JSON null through putNullable rather than left out, and
 * timestamps use Instant's ISO-8601 string form.
 */
private fun CloudDealEnvelope.toJson(): JSONObject =
    JSONObject()
        .putNullable("cloudId", cloudId)
        .putNullable("localId", localId)
        .put("ownerUserId", ownerUserId)
        .put("payload", payload)
        .put("syncVersion", syncVersion)
        .put("updatedAt", updatedAt.toString())
        .putNullable("deletedAt", deletedAt?.toString())

/**
 * Unlike the v1 form, the payload is sent as a nested JSON object. A blank payload becomes {}, and
 * a malformed one throws JSONException before any request is made.
 */
private fun CloudRecordEnvelope.toJson(): JSONObject =
    JSONObject()
        .put("entityType", entityType.wireValue)
        .put("entityId", entityId)
        .putNullable("ledgerId", ledgerId)
        .put("payload", JSONObject(payload.ifBlank { "{}" }))
        .put("version", version)
        .put("updatedAt", updatedAt.toString())
        .putNullable("deletedAt", deletedAt?.toString())
        .putNullable("lastModifiedDeviceId", lastModifiedDeviceId)

/**
 * JSONObject.put with a null value removes the key, so JSONObject.NULL is substituted to keep the
 * key present with a null value.
 */
private fun JSONObject.putNullable(name: String, value: Any?): JSONObject = put(name, value ?: JSONObject.NULL)

/**
 * A missing key, a JSON null and a blank string all give null. optString turns a non-string value
 * such as a number into its string form.
 */
private fun nullableString(json: JSONObject, name: String): String? =
    if (json.has(name) && !json.isNull(name)) json.optString(name).takeIf { it.isNotBlank() } else null

/**
 * Present non-null values go through optLong, which gives 0 for values it cannot convert.
 */
private fun nullableLong(json: JSONObject, name: String): Long? =
    if (json.has(name) && !json.isNull(name)) json.optLong(name) else null

/**
 * Works like nullableLong but reads an Int through optInt.
 */
private fun nullableInt(json: JSONObject, name: String): Int? =
    if (json.has(name) && !json.isNull(name)) json.optInt(name) else null

/**
 * A null array, as from a missing key, gives an empty list. A non-object element makes
 * getJSONObject throw, so one bad entry fails the whole list.
 */
private inline fun <T> JSONArray?.toObjectList(transform: (JSONObject) -> T): List<T> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            add(transform(getJSONObject(index)))
        }
    }
}
