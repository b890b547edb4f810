/*
 * Room entity for one deal row in the "deals" table. It holds the deal's money inputs, its status
 * strings, its dates and its sync metadata. Getter-only properties derive the received amount
 * through DealCalculations and turn exact status strings into flags. These are recomputed on every
 * read.
 */
package com.belretix.selfmediastats.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.belretix.selfmediastats.domain.DealCalculations
import java.time.Instant
import java.time.LocalDate
import java.util.UUID

/**
 * platformCommissionRate defaults from paymentMethod, which is declared earlier so the default can
 * read it. copy(paymentMethod = ...) keeps the existing rate unless one is passed too. The table
 * and its indices are the ones Migration8To9 rebuilds.
 */
@Entity(
    tableName = "deals",
    indices = [
        Index("brand"), Index("publishChannel"), Index("settlementDate"), Index("settlementStatus"),
        Index("trashedAt"), Index("cloudId"), Index("ownerUserId"), Index("syncStatus"),
        Index("creatorAccountId"), Index("ledgerId"), Index(value = ["projectUuid"], unique = true),
    ],
)
/**
 * A new instance gets id 0 so Room can assign the key on insert. It also gets a fresh random
 * projectUuid, which the unique index requires to differ across rows, and createdAt/updatedAt set
 * to the construction time. otherCost is stored in the "dataCost" column.
 */
data class Deal(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sourceRow: Int? = null,
    val acceptedMonth: String? = null,
    val publishChannel: String? = null,
    val brand: String? = null,
    val product: String? = null,
    val prContact: String? = null,
    val contentFormat: String? = null,
    val cooperationStatus: String? = null,
    val orderStatus: String? = null,
    val cooperationAt: Instant? = null,
    val publishDate: LocalDate? = null,
    val rawPublishDate: String? = null,
    val scriptStatus: String? = null,
    val materialStatus: String? = null,
    val editingStatus: String? = null,
    val publishUrl: String? = null,
    val settlementStatus: String? = null,
    val reportStatus: String? = null,
    val amount: Double = 0.0,
    val rebateRate: Double = 0.0,
    val paymentMethod: String? = null,
    val platformCommissionRate: Double = DealCalculations.defaultPlatformCommissionRate(paymentMethod),
    @ColumnInfo(name = "dataCost", defaultValue = "0") val otherCost: Double = 0.0,
    val receivedAmountOverride: Double? = null,
    val deadlineDate: LocalDate? = null,
    val deadlineAt: Instant? = null,
    val settlementDate: LocalDate? = null,
    val settlementAt: Instant? = null,
    val note: String? = null,
    val rebateStatus: String? = null,
    val archivedAt: Instant? = null,
    val trashedAt: Instant? = null,
    val creatorAccountId: Long? = null,
    val cloudId: String? = null,
    val ownerUserId: String? = null,
    val syncStatus: String = "pending",
    val syncVersion: Int = 0,
    val lastSyncedAt: Instant? = null,
    val deletedAt: Instant? = null,
    val lastModifiedDeviceId: String? = null,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now(),
    val ledgerId: String = "",
    val projectUuid: String = UUID.randomUUID().toString(),
    val workflowStage: String = ProjectStage.Confirmed.storageValue,
    val primaryCategoryId: String? = null,
    val secondaryCategoryId: String? = null,
    val generalCostMode: String = CostMode.Amount.storageValue,
    val generalCostValue: Double = 0.0,
    val deliveryInfo: String? = null,
) {
    // Passes null in place of receivedAmountOverride, so this figure depends only on amount,
    // rebateRate, platformCommissionRate and otherCost, even when an override is set.
    val computedReceivedAmount: Double
        get() = DealCalculations.calculateReceivedAmount(amount, rebateRate, platformCommissionRate, otherCost, null)

    // Uses the same inputs as computedReceivedAmount plus receivedAmountOverride, so the two
    // values can differ only through how calculateReceivedAmount treats a non-null override.
    val effectiveReceivedAmount: Double
        get() = DealCalculations.calculateReceivedAmount(amount, rebateRate, platformCommissionRate, otherCost, receivedAmountOverride)

    // True only for the exact status "是" with a null settlementDate; settlementAt is not checked.
    val needsSettlementDate: Boolean
        get() = settlementStatus == "是" && settlementDate == null

    // A null, empty or whitespace-only status counts as unsettled, as does "否". Any other text is
    // not unsettled.
    val isUnsettled: Boolean
        get() = settlementStatus == "否" || settlementStatus.isNullOrBlank()

    // Any single match makes this true. editingStatus is compared with "否", while the other two
    // are compared with "未完成". Null statuses never match.
    val isProductionIncomplete: Boolean
        get() = scriptStatus == "未完成" || materialStatus == "未完成" || editingStatus == "否"
}
