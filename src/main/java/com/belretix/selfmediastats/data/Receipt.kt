package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.time.LocalDate
import java.util.UUID

/**
 * Receipts point at their project and ledger by id only, as Migration8To9 creates the table: they
 * are removed through the DAO (tombstoning through deletedAt keeps the row).
 */
@Entity(
    tableName = "receipts",
    indices = [Index("ledgerId"), Index("projectUuid"), Index("receivedAt"), Index("deletedAt")]
)
data class Receipt(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val ledgerId: String,
    val projectUuid: String,
    val amount: Double,
    val receivedAt: LocalDate = LocalDate.now(),
    val note: String? = null,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = createdAt,
    val deletedAt: Instant? = null,
    val syncStatus: String = "pending",
    val syncVersion: Int = 0,
    val lastSyncedAt: Instant? = null,
    val lastModifiedDeviceId: String? = null,
)
