package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.time.LocalDate
import java.util.UUID

/**
 * Deleting a Deal or Ledger row removes its receipts by CASCADE. Tombstoning through deletedAt
 * keeps them.
 */
@Entity(
    tableName = "receipts",
    foreignKeys = [
        ForeignKey(
            entity = Deal::class,
            parentColumns = ["uuid"],
            childColumns = ["projectUuid"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Ledger::class,
            parentColumns = ["id"],
            childColumns = ["ledgerId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("projectUuid"), Index("ledgerId")]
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
