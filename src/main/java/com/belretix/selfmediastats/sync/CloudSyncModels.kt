/*
 * Converts deals to and from the payload carried in cloud sync envelopes, and derives a normalized
 * key for matching deals by content. Outgoing deals become a JSON object. Incoming payloads are
 * read as JSON when they begin with a brace, and otherwise as an older separator-delimited list.
 * Either way the result is a string map that toDeal reads by key. A rebuilt deal is always marked
 * synced and stamped with the current time as its last sync.
 */
package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.Deal
import java.time.Instant
import java.util.Locale
import org.json.JSONObject

/**
 * Only positive local ids are sent; a deal with id 0 or below carries a null localId.
 */
internal fun Deal.toCloudEnvelope(ownerUserId: String): CloudDealEnvelope {
    return CloudDealEnvelope(
        cloudId = cloudId,
        localId = id.takeIf { it > 0 },
        ownerUserId = ownerUserId,
        payload = encodePayload(this),
        syncVersion = syncVersion,
        updatedAt = updatedAt,
        deletedAt = deletedAt
    )
}

// Returns null unless at least one of brand, product or publish channel is filled in.
fun Deal.cloudSyncBusinessKey(): String? {
    // Text parts are trimmed, lowercased and stripped of all whitespace, so " Acme  Co" and
    // "acmeco" give the same part; an absent date gives an empty part.
    val parts =
        listOf(
            normalizedKeyPart(brand),
            normalizedKeyPart(product),
            normalizedKeyPart(prContact),
            normalizedKeyPart(publishChannel),
            normalizedKeyPart(contentFormat),
            normalizedKeyPart(acceptedMonth),
            cooperationAt?.toString().orEmpty(),
            publishDate?.toString().orEmpty(),
            settlementDate?.toString().orEmpty(),
            deadlineDate?.toString().orEmpty(),
            normalizedAmountPart(amount)
        )
    // The amount part is never empty (it is at least "0.00"), so this anchor check, not the parts
    // list, decides whether a key exists.
    val strongAnchors =
        listOf(
            normalizedKeyPart(brand),
            normalizedKeyPart(product),
            normalizedKeyPart(publishChannel)
        )
    // Parts are joined in fixed order, so brand "Acme" with amount 100 and nothing else filled in
    // gives "acme||||||||||100.00".
    return parts.takeIf { strongAnchors.any(String::isNotBlank) }?.joinToString("|")
}

internal fun CloudDealEnvelope.toDeal(): Deal {
    val data = decodePayload(payload)
    // otherCost is read from the dataCost key, the name encodePayload writes. A legacy payload has
    // no updatedAt or createdAt, so both fall back to the envelope's updatedAt.
    return Deal(
        sourceRow = data.int("sourceRow"),
        acceptedMonth = data.value("acceptedMonth"),
        publishChannel = data.value("publishChannel"),
        brand = data.value("brand"),
        product = data.value("product"),
        prContact = data.value("prContact"),
        contentFormat = data.value("contentFormat"),
        cooperationStatus = data.value("cooperationStatus"),
        orderStatus = data.value("orderStatus"),
        cooperationAt = data.instant("cooperationAt"),
        publishDate = data.date("publishDate"),
        rawPublishDate = data.value("rawPublishDate"),
        scriptStatus = data.value("scriptStatus"),
        materialStatus = data.value("materialStatus"),
        editingStatus = data.value("editingStatus"),
        publishUrl = data.value("publishUrl"),
        settlementStatus = data.value("settlementStatus"),
        reportStatus = data.value("reportStatus"),
        amount = data.double("amount"),
        rebateRate = data.double("rebateRate"),
        paymentMethod = data.value("paymentMethod"),
        platformCommissionRate = data.double("platformCommissionRate"),
        otherCost = data.double("dataCost"),
        receivedAmountOverride = data.nullableDouble("receivedAmountOverride"),
        deadlineDate = data.date("deadlineDate"),
        deadlineAt = data.instant("deadlineAt"),
        settlementDate = data.date("settlementDate"),
        settlementAt = data.instant("settlementAt"),
        note = data.value("note"),
        rebateStatus = data.value("rebateStatus"),
        archivedAt = data.instant("archivedAt"),
        trashedAt = data.instant("trashedAt"),
        creatorAccountId = data.long("creatorAccountId"),
        cloudId = cloudId,
        ownerUserId = ownerUserId,
        syncStatus = "synced",
        syncVersion = syncVersion,
        lastSyncedAt = Instant.now(),
        deletedAt = deletedAt,
        updatedAt = data.instant("updatedAt") ?: updatedAt,
        createdAt = data.instant("createdAt") ?: updatedAt
    )
}

/**
 * The unit separator control character, used only to split legacy payloads.
 */
private const val payloadSeparator = "\u001F"
/**
 * Written into every JSON payload; toDeal does not read it.
 */
private const val payloadSchemaVersion = 2

/**
 * org.json's put drops the key when given null, so nullable fields that are null are absent from
 * the JSON rather than written as null; dates and timestamps are stored as their toString text.
 */
private fun encodePayload(deal: Deal): String =
    JSONObject()
        .put("schemaVersion", payloadSchemaVersion)
        .put("sourceRow", deal.sourceRow)
        .put("acceptedMonth", deal.acceptedMonth)
        .put("publishChannel", deal.publishChannel)
        .put("brand", deal.brand)
        .put("product", deal.product)
        .put("prContact", deal.prContact)
        .put("contentFormat", deal.contentFormat)
        .put("cooperationStatus", deal.cooperationStatus)
        .put("orderStatus", deal.orderStatus)
        .put("cooperationAt", deal.cooperationAt?.toString())
        .put("publishDate", deal.publishDate?.toString())
        .put("rawPublishDate", deal.rawPublishDate)
        .put("scriptStatus", deal.scriptStatus)
        .put("materialStatus", deal.materialStatus)
        .put("editingStatus", deal.editingStatus)
        .put("publishUrl", deal.publishUrl)
        .put("settlementStatus", deal.settlementStatus)
        .put("reportStatus", deal.reportStatus)
        .put("amount", deal.amount)
        .put("rebateRate", deal.rebateRate)
        .put("paymentMethod", deal.paymentMethod)
        .put("platformCommissionRate", deal.platformCommissionRate)
        .put("dataCost", deal.otherCost)
        .put("receivedAmountOverride", deal.receivedAmountOverride)
        .put("deadlineDate", deal.deadlineDate?.toString())
        .put("deadlineAt", deal.deadlineAt?.toString())
        .put("settlementDate", deal.settlementDate?.toString())
        .put("settlementAt", deal.settlementAt?.toString())
        .put("note", deal.note)
        .put("rebateStatus", deal.rebateStatus)
        .put("archivedAt", deal.archivedAt?.toString())
        .put("trashedAt", deal.trashedAt?.toString())
        .put("creatorAccountId", deal.creatorAccountId)
        .put("createdAt", deal.createdAt.toString())
        .put("updatedAt", deal.updatedAt.toString())
        .toString()

private fun decodePayload(payload: String): CloudDealPayload {
    // Leading whitespace is ignored. Any other text, including an empty payload, goes to the
    // legacy parser, where an empty payload yields all null fields.
    return if (payload.trimStart().startsWith("{")) decodeJsonPayload(payload) else decodeLegacyPayload(payload)
}

private fun decodeJsonPayload(payload: String): CloudDealPayload {
    val json = JSONObject(payload)
    val values =
        buildMap {
            // Every value is stored as a string, so 12.5 becomes "12.5"; JSON nulls become null
            // entries rather than the text "null".
            json.keys().forEach { key ->
                put(key, json.opt(key).takeIf { it != JSONObject.NULL }?.toString())
            }
        }
    return CloudDealPayload(values)
}

// Older payloads are plain field lists joined by the unit separator.
private fun decodeLegacyPayload(payload: String): CloudDealPayload {
    // Positions are fixed, from index 0 for brand to index 14 for publishUrl; a payload with fewer
    // parts leaves the later fields null.
    val parts = payload.split(payloadSeparator)
    return CloudDealPayload(
        mapOf(
            "brand" to parts.value(0),
            "product" to parts.value(1),
            "prContact" to parts.value(2),
            "publishChannel" to parts.value(3),
            "contentFormat" to parts.value(4),
            "amount" to parts.value(5),
            "rebateRate" to parts.value(6),
            "platformCommissionRate" to parts.value(7),
            "dataCost" to parts.value(8),
            "receivedAmountOverride" to parts.value(9),
            "deadlineAt" to parts.value(10),
            "settlementDate" to parts.value(11),
            "archivedAt" to parts.value(12),
            "note" to parts.value(13),
            "publishUrl" to parts.value(14)
        )
    )
}

/**
 * Gives null both for an index past the end and for an empty or blank field between separators.
 */
private fun List<String>.value(index: Int): String? = getOrNull(index)?.takeIf(String::isNotBlank)

/**
 * Removes every whitespace run, not just the edges; null gives an empty string.
 */
private fun normalizedKeyPart(value: String?): String =
    value
        ?.trim()
        ?.lowercase()
        ?.replace(Regex("\\s+"), "")
        .orEmpty()

/**
 * Locale.US fixes the decimal point, so 1234.5 always gives "1234.50".
 */
private fun normalizedAmountPart(value: Double): String = "%.2f".format(Locale.US, value)
