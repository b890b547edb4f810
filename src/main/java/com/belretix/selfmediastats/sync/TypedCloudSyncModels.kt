/*
 * Converts local ledger, category, project (Deal), receipt and creator account models to and from
 * CloudRecordEnvelope, whose payload is a JSON string built with org.json. Encoders copy version,
 * updatedAt, deletedAt and device id into the envelope and serialize the other fields. Decoders
 * check the entity type, parse the payload with null-tolerant helpers, and mark the result
 * "synced" at the current instant. Child records must carry a ledgerId that agrees between
 * envelope and payload. inLocalApplicationOrder orders a batch for applying, and legacyV1Records
 * lifts old deal envelopes into this format under one synthetic ledger.
 */
package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import java.time.Instant
import java.time.LocalDate
import org.json.JSONObject

/**
 * Live records sort before deleted ones because false orders before true. Live records then go
 * parents first, by rank from entityOrder. Ties break by updatedAt, then entityId, so the order is
 * stable for equal timestamps.
 */
fun List<CloudRecordEnvelope>.inLocalApplicationOrder(): List<CloudRecordEnvelope> =
    sortedWith(
        compareBy<CloudRecordEnvelope> { record -> record.deletedAt != null }
            .thenBy { record ->
                val parentRank = entityOrder.getValue(record.entityType)
                // Deleted records use the negated rank, which reverses the order so children are
                // removed before their parents. For example, a deleted creator account (-4) comes
                // before a deleted receipt (-3), which comes before a deleted ledger (0). A type
                // missing from entityOrder makes getValue throw.
                if (record.deletedAt == null) parentRank else -parentRank
            }
            .thenBy { record -> record.updatedAt }
            .thenBy { record -> record.entityId },
    )

/**
 * Ranks follow dependency: the ledger comes before the categories, projects, receipts and creator
 * accounts that reference it.
 */
private val entityOrder = mapOf(
    CloudEntityType.Ledger to 0,
    CloudEntityType.Category to 1,
    CloudEntityType.Project to 2,
    CloudEntityType.Receipt to 3,
    CloudEntityType.CreatorAccount to 4,
)

/**
 * Ledgers are top-level, so the envelope ledgerId is null and the payload holds no ledgerId
 * either. ownerUserId goes through putNullableValue, so a null owner is stored as an explicit JSON
 * null rather than dropped.
 */
fun Ledger.toCloudRecord(): CloudRecordEnvelope = CloudRecordEnvelope(
    entityType = CloudEntityType.Ledger,
    entityId = id,
    ledgerId = null,
    payload = JSONObject()
        .put("name", name)
        .put("templateType", template)
        .putNullableValue("ownerUserId", ownerUserId)
        .put("createdAt", createdAt.toString())
        .toString(),
    version = syncVersion,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    lastModifiedDeviceId = lastModifiedDeviceId,
)

/**
 * A missing templateType defaults to the self-media template. A missing or unparsable createdAt
 * falls back to the envelope's updatedAt.
 */
fun CloudRecordEnvelope.toLedger(): Ledger {
    require(entityType == CloudEntityType.Ledger)
    // A blank payload decodes as an empty object, so every field takes its default.
    val json = payloadObject()
    return Ledger(
        id = entityId,
        ownerUserId = json.nullableStringValue("ownerUserId"),
        name = json.optString("name"),
        template = json.optString("templateType", LedgerTemplate.SelfMedia.storageValue),
        createdAt = json.instantValue("createdAt") ?: updatedAt,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
        syncStatus = "synced",
        syncVersion = version,
        lastSyncedAt = Instant.now(),
        lastModifiedDeviceId = lastModifiedDeviceId,
    )
}

/**
 * The ledgerId is written both to the envelope and to the payload. requireLedgerId later checks
 * that the two agree.
 */
fun CategoryOption.toCloudRecord(): CloudRecordEnvelope = CloudRecordEnvelope(
    entityType = CloudEntityType.Category,
    entityId = id,
    ledgerId = ledgerId,
    payload = JSONObject()
        .put("ledgerId", ledgerId)
        .put("level", level)
        .put("name", name)
        .put("sortOrder", sortOrder)
        .put("isActive", isActive)
        .put("createdAt", createdAt.toString())
        .toString(),
    version = syncVersion,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    lastModifiedDeviceId = lastModifiedDeviceId,
)

/**
 * level defaults to 1, sortOrder to 0 and isActive to true when absent. requireLedgerId throws if
 * the envelope has no ledgerId or the payload names a different one.
 */
fun CloudRecordEnvelope.toCategoryOption(): CategoryOption {
    require(entityType == CloudEntityType.Category)
    val json = payloadObject()
    return CategoryOption(
        id = entityId,
        ledgerId = requireLedgerId(json),
        level = json.optInt("level", 1),
        name = json.optString("name"),
        sortOrder = json.optInt("sortOrder", 0),
        isActive = json.optBoolean("isActive", true),
        createdAt = json.instantValue("createdAt") ?: updatedAt,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
        syncStatus = "synced",
        syncVersion = version,
        lastSyncedAt = Instant.now(),
        lastModifiedDeviceId = lastModifiedDeviceId,
    )
}

/**
 * The envelope id is projectUuid, not the numeric local id. creatorAccountUuid is supplied by the
 * caller and written as explicit null when omitted. otherCost is written under both "otherCost"
 * and "dataCost", and the reader accepts either. Temporal fields are stored as their toString text
 * and parsed back by instantValue or dateValue.
 */
fun Deal.toCloudRecord(creatorAccountUuid: String? = null): CloudRecordEnvelope = CloudRecordEnvelope(
    entityType = CloudEntityType.Project,
    entityId = projectUuid,
    ledgerId = ledgerId,
    payload = JSONObject()
        .put("ledgerId", ledgerId)
        .put("projectUuid", projectUuid)
        .putNullableValue("sourceRow", sourceRow)
        .putNullableValue("acceptedMonth", acceptedMonth)
        .putNullableValue("publishChannel", publishChannel)
        .putNullableValue("brand", brand)
        .putNullableValue("product", product)
        .putNullableValue("prContact", prContact)
        .putNullableValue("contentFormat", contentFormat)
        .putNullableValue("cooperationStatus", cooperationStatus)
        .putNullableValue("orderStatus", orderStatus)
        .putNullableValue("cooperationAt", cooperationAt?.toString())
        .putNullableValue("publishDate", publishDate?.toString())
        .putNullableValue("rawPublishDate", rawPublishDate)
        .putNullableValue("scriptStatus", scriptStatus)
        .putNullableValue("materialStatus", materialStatus)
        .putNullableValue("editingStatus", editingStatus)
        .putNullableValue("publishUrl", publishUrl)
        .putNullableValue("settlementStatus", settlementStatus)
        .putNullableValue("reportStatus", reportStatus)
        .put("amount", amount)
        .put("rebateRate", rebateRate)
        .putNullableValue("paymentMethod", paymentMethod)
        .put("platformCommissionRate", platformCommissionRate)
        .put("otherCost", otherCost)
        .put("dataCost", otherCost)
        .putNullableValue("receivedAmountOverride", receivedAmountOverride)
        .putNullableValue("deadlineDate", deadlineDate?.toString())
        .putNullableValue("deadlineAt", deadlineAt?.toString())
        .putNullableValue("settlementDate", settlementDate?.toString())
        .putNullableValue("settlementAt", settlementAt?.toString())
        .putNullableValue("note", note)
        .putNullableValue("rebateStatus", rebateStatus)
        .putNullableValue("archivedAt", archivedAt?.toString())
        .putNullableValue("trashedAt", trashedAt?.toString())
        .putNullableValue("creatorAccountUuid", creatorAccountUuid)
        .put("workflowStage", workflowStage)
        .putNullableValue("primaryCategoryId", primaryCategoryId)
        .putNullableValue("secondaryCategoryId", secondaryCategoryId)
        .put("generalCostMode", generalCostMode)
        .put("generalCostValue", generalCostValue)
        .putNullableValue("deliveryInfo", deliveryInfo)
        .put("createdAt", createdAt.toString())
        .toString(),
    version = syncVersion,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    lastModifiedDeviceId = lastModifiedDeviceId,
)

/**
 * id is 0 and creatorAccountId is null because neither travels in the payload. ownerUserId comes
 * from the argument, not the payload.
 */
fun CloudRecordEnvelope.toProject(ownerUserId: String): Deal {
    require(entityType == CloudEntityType.Project)
    val json = payloadObject()
    // The entity id fills both cloudId and projectUuid. otherCost prefers "otherCost" and falls
    // back to "dataCost", then 0.0. workflowStage and generalCostMode default to Confirmed and
    // Amount when missing.
    return Deal(
        id = 0L,
        sourceRow = json.nullableIntValue("sourceRow"),
        acceptedMonth = json.nullableStringValue("acceptedMonth"),
        publishChannel = json.nullableStringValue("publishChannel"),
        brand = json.nullableStringValue("brand"),
        product = json.nullableStringValue("product"),
        prContact = json.nullableStringValue("prContact"),
        contentFormat = json.nullableStringValue("contentFormat"),
        cooperationStatus = json.nullableStringValue("cooperationStatus"),
        orderStatus = json.nullableStringValue("orderStatus"),
        cooperationAt = json.instantValue("cooperationAt"),
        publishDate = json.dateValue("publishDate"),
        rawPublishDate = json.nullableStringValue("rawPublishDate"),
        scriptStatus = json.nullableStringValue("scriptStatus"),
        materialStatus = json.nullableStringValue("materialStatus"),
        editingStatus = json.nullableStringValue("editingStatus"),
        publishUrl = json.nullableStringValue("publishUrl"),
        settlementStatus = json.nullableStringValue("settlementStatus"),
        reportStatus = json.nullableStringValue("reportStatus"),
        amount = json.optDouble("amount", 0.0),
        rebateRate = json.optDouble("rebateRate", 0.0),
        paymentMethod = json.nullableStringValue("paymentMethod"),
        platformCommissionRate = json.optDouble("platformCommissionRate", 0.0),
        otherCost = json.optDouble("otherCost", json.optDouble("dataCost", 0.0)),
        receivedAmountOverride = json.nullableDoubleValue("receivedAmountOverride"),
        deadlineDate = json.dateValue("deadlineDate"),
        deadlineAt = json.instantValue("deadlineAt"),
        settlementDate = json.dateValue("settlementDate"),
        settlementAt = json.instantValue("settlementAt"),
        note = json.nullableStringValue("note"),
        rebateStatus = json.nullableStringValue("rebateStatus"),
        archivedAt = json.instantValue("archivedAt"),
        trashedAt = json.instantValue("trashedAt"),
        creatorAccountId = null,
        cloudId = entityId,
        ownerUserId = ownerUserId,
        syncStatus = "synced",
        syncVersion = version,
        lastSyncedAt = Instant.now(),
        deletedAt = deletedAt,
        lastModifiedDeviceId = lastModifiedDeviceId,
        createdAt = json.instantValue("createdAt") ?: updatedAt,
        updatedAt = updatedAt,
        ledgerId = requireLedgerId(json),
        projectUuid = entityId,
        workflowStage = json.optString("workflowStage", ProjectStage.Confirmed.storageValue),
        primaryCategoryId = json.nullableStringValue("primaryCategoryId"),
        secondaryCategoryId = json.nullableStringValue("secondaryCategoryId"),
        generalCostMode = json.optString("generalCostMode", CostMode.Amount.storageValue),
        generalCostValue = json.optDouble("generalCostValue", 0.0),
        deliveryInfo = json.nullableStringValue("deliveryInfo"),
    )
}

/**
 * Reads the creator account uuid that Deal.toCloudRecord stored, which toProject does not carry
 * over, since it leaves creatorAccountId null. A blank value or the literal text "null" yields
 * null.
 */
fun CloudRecordEnvelope.creatorAccountUuid(): String? =
    payloadObject().nullableStringValue("creatorAccountUuid")

/**
 * receivedAt is a LocalDate serialized in ISO form, for example "2024-03-05", while createdAt is
 * an Instant.
 */
fun Receipt.toCloudRecord(): CloudRecordEnvelope = CloudRecordEnvelope(
    entityType = CloudEntityType.Receipt,
    entityId = id,
    ledgerId = ledgerId,
    payload = JSONObject()
        .put("ledgerId", ledgerId)
        .put("projectUuid", projectUuid)
        .put("amount", amount)
        .put("receivedAt", receivedAt.toString())
        .putNullableValue("note", note)
        .put("createdAt", createdAt.toString())
        .toString(),
    version = syncVersion,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    lastModifiedDeviceId = lastModifiedDeviceId,
)

/**
 * A missing or unparsable receivedAt becomes epoch day 0 rather than null. A missing projectUuid
 * becomes an empty string from optString.
 */
fun CloudRecordEnvelope.toReceipt(): Receipt {
    require(entityType == CloudEntityType.Receipt)
    val json = payloadObject()
    return Receipt(
        id = entityId,
        ledgerId = requireLedgerId(json),
        projectUuid = json.optString("projectUuid"),
        amount = json.optDouble("amount", 0.0),
        receivedAt = json.dateValue("receivedAt") ?: java.time.LocalDate.ofEpochDay(0),
        note = json.nullableStringValue("note"),
        createdAt = json.instantValue("createdAt") ?: updatedAt,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
        syncStatus = "synced",
        syncVersion = version,
        lastSyncedAt = Instant.now(),
        lastModifiedDeviceId = lastModifiedDeviceId,
    )
}

/**
 * Unlike the other encoders, string fields here use put directly rather than putNullableValue.
 */
fun CreatorAccount.toCloudRecord(): CloudRecordEnvelope = CloudRecordEnvelope(
    entityType = CloudEntityType.CreatorAccount,
    entityId = accountUuid,
    ledgerId = ledgerId,
    payload = JSONObject()
        .put("ledgerId", ledgerId)
        .put("accountUuid", accountUuid)
        .put("platform", platform)
        .put("accountName", accountName)
        .put("accountId", accountId)
        .put("homepageUrl", homepageUrl)
        .put("followerCount", followerCount)
        .put("likeCount", likeCount)
        .put("note", note)
        .put("createdAt", createdAt.toString())
        .toString(),
    version = syncVersion,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    lastModifiedDeviceId = lastModifiedDeviceId,
)

/**
 * id is 0 because the local row id does not travel in the payload; the uuid comes from the
 * envelope's entityId. Missing counts default to 0, and missing text fields become whatever
 * optString returns.
 */
fun CloudRecordEnvelope.toCreatorAccount(): CreatorAccount {
    require(entityType == CloudEntityType.CreatorAccount)
    val json = payloadObject()
    return CreatorAccount(
        id = 0L,
        platform = json.optString("platform"),
        accountName = json.optString("accountName"),
        accountId = json.optString("accountId"),
        homepageUrl = json.optString("homepageUrl"),
        followerCount = json.optLong("followerCount", 0L),
        likeCount = json.optLong("likeCount", 0L),
        note = json.optString("note"),
        createdAt = json.instantValue("createdAt") ?: updatedAt,
        updatedAt = updatedAt,
        ledgerId = requireLedgerId(json),
        accountUuid = entityId,
        syncStatus = "synced",
        syncVersion = version,
        lastSyncedAt = Instant.now(),
        deletedAt = deletedAt,
        lastModifiedDeviceId = lastModifiedDeviceId,
    )
}

/**
 * Each legacy deal becomes a project record under the synthetic ledger id "legacy-self-media".
 * That ledger record is placed first in the returned list.
 */
fun List<CloudDealEnvelope>.legacyV1Records(): List<CloudRecordEnvelope> {
    // Returning early also keeps minOf from throwing on an empty list.
    if (isEmpty()) return emptyList()
    // The synthetic ledger's createdAt and updatedAt are the earliest deal timestamp, so the
    // ledger is never newer than its children.
    val earliest = minOf { deal -> deal.updatedAt }
    val ledger = CloudRecordEnvelope(
        entityType = CloudEntityType.Ledger,
        entityId = "legacy-self-media",
        ledgerId = null,
        payload = JSONObject()
            .put("name", "我的自媒体账本")
            .put("templateType", LedgerTemplate.SelfMedia.storageValue)
            .put("createdAt", earliest.toString())
            .toString(),
        version = 1,
        updatedAt = earliest,
    )
    // The id prefers cloudId, then "legacy-local-" plus localId, then plus updatedAt in epoch
    // millis. For example, localId 7 with no cloudId gives "legacy-local-7".
    return listOf(ledger) + map { cloud ->
        val entityId = cloud.cloudId ?: "legacy-local-${cloud.localId ?: cloud.updatedAt.toEpochMilli()}"
        // The deal is rebound to the synthetic ledger, and its sync metadata is taken from the
        // legacy envelope.
        val deal = cloud.toDeal().copy(
            id = cloud.localId ?: 0,
            ledgerId = "legacy-self-media",
            projectUuid = entityId,
            syncVersion = cloud.syncVersion,
            deletedAt = cloud.deletedAt,
            updatedAt = cloud.updatedAt,
        )
        // The envelope's id, version and timestamps are set from the legacy record. No creator
        // account uuid is passed, so the payload holds null for it.
        deal.toCloudRecord().copy(
            entityId = entityId,
            version = cloud.syncVersion,
            updatedAt = cloud.updatedAt,
            deletedAt = cloud.deletedAt,
        )
    }
}

/**
 * A non-blank payload that is not valid JSON makes the JSONObject constructor throw.
 */
private fun CloudRecordEnvelope.payloadObject(): JSONObject =
    JSONObject(payload.ifBlank { "{}" })

/**
 * Returns the envelope's ledgerId, which is treated as authoritative. A null or blank ledgerId
 * throws IllegalArgumentException.
 */
private fun CloudRecordEnvelope.requireLedgerId(json: JSONObject): String {
    val payloadLedgerId = json.nullableStringValue("ledgerId")
    val ledgerId = ledgerId.let { value ->
        require(!value.isNullOrBlank()) { "子记录缺少 ledgerId" }
        value
    }
    // A payload without a ledgerId, or with a blank one, passes this check. Only a differing
    // non-blank value fails.
    require(payloadLedgerId == null || payloadLedgerId == ledgerId) { "payload 与 envelope 的 ledgerId 不一致" }
    return ledgerId
}

/**
 * org.json's put with a null value removes the key, so JSONObject.NULL is used to keep an explicit
 * null that readers see through isNull.
 */
private fun JSONObject.putNullableValue(name: String, value: Any?): JSONObject =
    put(name, value ?: JSONObject.NULL)

/**
 * optString renders an explicit JSON null as the text "null", so that text and blank strings are
 * also treated as absent.
 */
private fun JSONObject.nullableStringValue(name: String): String? =
    if (!has(name) || isNull(name)) null
    else optString(name).takeIf { it.isNotBlank() && it != "null" }

/**
 * A present but non-numeric value yields optInt's default of 0 rather than null.
 */
private fun JSONObject.nullableIntValue(name: String): Int? =
    if (!has(name) || isNull(name)) null else optInt(name)

/**
 * A present but non-numeric value yields optDouble's default of NaN rather than null.
 */
private fun JSONObject.nullableDoubleValue(name: String): Double? =
    if (!has(name) || isNull(name)) null else optDouble(name)

/**
 * Parses ISO-8601 instant text. Parse failures become null instead of throwing, so callers apply
 * their own fallback.
 */
private fun JSONObject.instantValue(name: String): Instant? =
    nullableStringValue(name)?.let { runCatching { Instant.parse(it) }.getOrNull() }

/**
 * Parses ISO local dates such as "2024-03-05". Any other text becomes null rather than throwing.
 */
private fun JSONObject.dateValue(name: String): LocalDate? =
    nullableStringValue(name)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
