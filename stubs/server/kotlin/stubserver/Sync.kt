// A stand-in for the app's own server, used for tests and local runs: cloud sync, v2 typed records
// (bootstrap, push, pull, ledger policy) and the v1 deal API (fallback, preview, clear).
package stubserver

import java.time.Instant
import java.time.format.DateTimeParseException
import org.json.JSONObject

private val ENTITY_TYPES = setOf("ledger", "category", "project", "receipt", "creator_account")

fun Router.syncRoutes() {
    on("GET", "/sync/v2/bootstrap") { call ->
        val user = requireV2User(call)
        requireBidirectional(user)
        jsonArray(user.records.values.sortedBy { it.changedAt }) { recordJson(it) }
    }
    on("POST", "/sync/v2/push") { call ->
        val user = requireV2User(call)
        val changes = call.json.optJSONArray("changes") ?: throw badRequest("Missing changes")
        val incoming = (0 until changes.length()).map { parseRecord(changes.getJSONObject(it)) }
        val before = activeDealCount(user)
        val after = before + incoming.filter { it.entityType == "project" }.sumOf { change ->
            val stored = user.records["project/${change.entityId}"]
            val wasActive = stored != null && stored.deletedAt == null
            val accepted = stored == null || change.version >= stored.version
            val isActive = if (accepted) change.deletedAt == null else wasActive
            (if (isActive) 1 else 0) - (if (wasActive) 1 else 0)
        }
        checkDealLimit(user, before, after)
        jsonArray(incoming.map { change -> storeRecord(user, change) }) { recordJson(it) }
    }
    on("GET", "/sync/v2/pull") { call ->
        val user = requireV2User(call)
        requireBidirectional(user)
        val since = parseSince(call)
        jsonArray(user.records.values.filter { since == null || it.changedAt > since }.sortedBy { it.changedAt }) {
            recordJson(it)
        }
    }
    on("GET", "/sync/v2/policy") { call -> policyJson(requireV2User(call)) }
    on("PUT", "/sync/v2/policy/editable-ledger") { call ->
        val user = requireV2User(call)
        user.selectedEditableLedgerId = requireActiveLedger(user, call.json.text("ledgerId"))
        policyJson(user)
    }
    on("PUT", "/sync/v2/policy/default-ledger") { call ->
        val user = requireV2User(call)
        user.defaultLedgerId = requireActiveLedger(user, call.json.text("ledgerId"))
        policyJson(user)
    }

    on("GET", "/sync/bootstrap") { call ->
        val user = requireOwner(call, call.query["ownerUserId"])
        requireBidirectional(user)
        jsonArray(user.deals.values.sortedBy { it.changedAt }) { dealJson(user, it) }
    }
    on("POST", "/sync/push") { call ->
        val user = requireUser(call)
        val changes = call.json.optJSONArray("changes") ?: throw badRequest("Missing changes")
        val incoming = (0 until changes.length()).map { changes.getJSONObject(it) }
        incoming.forEach { requireOwner(call, it.text("ownerUserId")) }
        val before = activeDealCount(user)
        val after = before + incoming.sumOf { change ->
            val stored = change.text("cloudId")?.let { user.deals[it] }
            val wasActive = stored != null && stored.deletedAt == null
            val accepted = stored == null || change.optInt("syncVersion") >= stored.syncVersion
            val isActive = if (accepted) change.text("deletedAt") == null else wasActive
            (if (isActive) 1 else 0) - (if (wasActive) 1 else 0)
        }
        checkDealLimit(user, before, after)
        jsonArray(incoming.map { storeDeal(user, it) }) { dealJson(user, it) }
    }
    on("GET", "/sync/pull") { call ->
        val user = requireOwner(call, call.query["ownerUserId"])
        requireBidirectional(user)
        val since = parseSince(call)
        jsonArray(user.deals.values.filter { since == null || it.changedAt > since }.sortedBy { it.changedAt }) {
            dealJson(user, it)
        }
    }
    on("GET", "/sync/preview") { call ->
        val user = requireUser(call)
        val changes = activeProjects(user).map { it.changedAt } + activeDeals(user).map { it.changedAt }
        obj("activeDealCount" to changes.size, "updatedAt" to isoOrNull(changes.maxOrNull()))
    }
    on("POST", "/sync/clear-deals") { call ->
        val user = requireUser(call)
        val deleted = activeDealCount(user)
        user.records.values.removeAll { it.entityType == "project" }
        user.deals.clear()
        obj("deletedCount" to deleted, "clearedAt" to isoOrNull(now()))
    }
}

private fun StubState.requireV2User(call: Call): StubUser {
    if (!syncV2Enabled) throw HttpError(404, "NOT_FOUND", "Not found")
    return requireUser(call)
}

private fun StubState.requireOwner(call: Call, ownerUserId: String?): StubUser {
    val user = requireUser(call)
    if (ownerUserId != user.id) throw HttpError(403, "FORBIDDEN", "ownerUserId does not match the session")
    return user
}

/** Reading the cloud back (restore, other devices) is a Pro benefit; free users back up only. */
private fun StubState.requireBidirectional(user: StubUser) {
    if (!isPro(user)) {
        throw HttpError(403, "BIDIRECTIONAL_SYNC_REQUIRED", "Bidirectional sync requires Creator Pro")
    }
}

/** Free users may keep up to their plan's deal limit in the cloud; a batch may not grow past it. */
private fun StubState.checkDealLimit(user: StubUser, before: Int, after: Int) {
    val limit = entitlement(user).syncDealLimit ?: return
    if (after > limit && after > before) {
        throw HttpError(403, "FREE_DEAL_LIMIT_REACHED", "Free plan can sync up to $limit deals")
    }
}

fun StubState.activeProjects(user: StubUser): List<StubRecord> =
    user.records.values.filter { it.entityType == "project" && it.deletedAt == null }

fun StubState.activeDeals(user: StubUser): List<StubDeal> = user.deals.values.filter { it.deletedAt == null }

fun StubState.activeDealCount(user: StubUser): Int = activeProjects(user).size + activeDeals(user).size

private fun parseSince(call: Call): Instant? = call.query["since"]?.takeIf { it.isNotBlank() }?.let { parseInstant(it, "since") }

fun parseInstant(value: String, name: String): Instant =
    try {
        Instant.parse(value)
    } catch (error: DateTimeParseException) {
        throw badRequest("$name is not an ISO-8601 instant")
    }

private class RecordChange(
    val entityType: String,
    val entityId: String,
    val ledgerId: String?,
    val payload: String,
    val version: Int,
    val updatedAt: Instant,
    val deletedAt: Instant?,
    val lastModifiedDeviceId: String?,
)

private fun parseRecord(json: JSONObject): RecordChange {
    val type = json.text("entityType")
    if (type !in ENTITY_TYPES) throw badRequest("Unsupported entityType: $type", "UNSUPPORTED_ENTITY_TYPE")
    val ledgerId = json.text("ledgerId")
    if (type != "ledger" && ledgerId == null) throw badRequest("$type records need a ledgerId")
    val payload = when (val value = json.opt("payload")) {
        is JSONObject -> value.toString()
        is String -> JSONObject(value.ifBlank { "{}" }).toString()
        else -> "{}"
    }
    return RecordChange(
        type!!,
        json.text("entityId") ?: throw badRequest("Missing entityId"),
        ledgerId,
        payload,
        json.optInt("version", 0),
        parseInstant(json.text("updatedAt") ?: throw badRequest("Missing updatedAt"), "updatedAt"),
        json.text("deletedAt")?.let { parseInstant(it, "deletedAt") },
        json.text("lastModifiedDeviceId"),
    )
}

/**
 * A change based on the stored version (or newer) is accepted and gets the next version; one based
 * on an older version loses, and the stored record is answered instead (the remote copy wins).
 */
private fun StubState.storeRecord(user: StubUser, change: RecordChange): StubRecord {
    val key = "${change.entityType}/${change.entityId}"
    val stored = user.records[key]
    if (stored != null && change.version < stored.version) return stored
    val record = stored ?: StubRecord(
        change.entityType, change.entityId, change.ledgerId, change.payload, 0,
        change.updatedAt, change.deletedAt, change.lastModifiedDeviceId, now(), now(),
    ).also { user.records[key] = it }
    record.ledgerId = change.ledgerId
    record.payload = change.payload
    record.version += 1
    record.updatedAt = change.updatedAt
    record.deletedAt = change.deletedAt
    record.lastModifiedDeviceId = change.lastModifiedDeviceId
    record.changedAt = now()
    return record
}

private fun StubState.recordJson(record: StubRecord): JSONObject = obj(
    "entityType" to record.entityType,
    "entityId" to record.entityId,
    "ledgerId" to record.ledgerId,
    "payload" to JSONObject(record.payload),
    "version" to record.version,
    "updatedAt" to isoOrNull(record.updatedAt),
    "deletedAt" to isoOrNull(record.deletedAt),
    "lastModifiedDeviceId" to record.lastModifiedDeviceId,
)

private fun StubState.storeDeal(user: StubUser, change: JSONObject): StubDeal {
    val payload = change.optString("payload").takeIf { change.has("payload") && !change.isNull("payload") }
        ?: throw badRequest("Missing payload")
    val updatedAt = parseInstant(change.text("updatedAt") ?: throw badRequest("Missing updatedAt"), "updatedAt")
    val stored = change.text("cloudId")?.let { user.deals[it] }
    if (stored != null && change.optInt("syncVersion") < stored.syncVersion) return stored
    val deal = stored ?: StubDeal(change.text("cloudId") ?: newId(), null, payload, 0, updatedAt, null, now(), now())
        .also { user.deals[it.cloudId] = it }
    deal.localId = if (change.has("localId") && !change.isNull("localId")) change.optLong("localId") else deal.localId
    deal.payload = payload
    deal.syncVersion += 1
    deal.updatedAt = updatedAt
    deal.deletedAt = change.text("deletedAt")?.let { parseInstant(it, "deletedAt") }
    deal.changedAt = now()
    return deal
}

private fun StubState.dealJson(user: StubUser, deal: StubDeal): JSONObject = obj(
    "cloudId" to deal.cloudId,
    "localId" to deal.localId,
    "ownerUserId" to user.id,
    "payload" to deal.payload,
    "syncVersion" to deal.syncVersion,
    "updatedAt" to isoOrNull(deal.updatedAt),
    "deletedAt" to isoOrNull(deal.deletedAt),
)

private fun StubState.requireActiveLedger(user: StubUser, ledgerId: String?): String {
    val ledger = user.records["ledger/${ledgerId.orEmpty()}"]
    if (ledger == null || ledger.deletedAt != null) throw HttpError(404, "LEDGER_NOT_FOUND", "Ledger not found")
    return ledger.entityId
}

private fun policyJson(user: StubUser): JSONObject = obj(
    "selectedEditableLedgerId" to user.selectedEditableLedgerId,
    "defaultLedgerId" to user.defaultLedgerId,
)
