package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

/**
 * Keyed by id, as Migration8To9 creates the table; ids are derived from the ledger (or random), so
 * a REPLACE upsert overwrites only that ledger's row.
 */
@Entity(
    tableName = "category_options",
    indices = [Index("ledgerId"), Index("ledgerId", "level", "sortOrder"), Index("deletedAt")],
)
/**
 * updatedAt starts equal to createdAt, and 'pending' queues a new row for upload.
 */
data class CategoryOption(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val ledgerId: String,
    val level: Int,
    val name: String,
    val sortOrder: Int = 0,
    val isActive: Boolean = true,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = createdAt,
    val deletedAt: Instant? = null,
    val syncStatus: String = "pending",
    val syncVersion: Int = 0,
    val lastSyncedAt: Instant? = null,
    val lastModifiedDeviceId: String? = null,
)
