package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.Index
import java.time.Instant
import java.util.UUID

/**
 * The composite key lets the same id exist in several ledgers. A REPLACE upsert overwrites only
 * the row with both the same ledgerId and id.
 */
@Entity(
    tableName = "category_options",
    primaryKeys = ["ledgerId", "id"],
    indices = [Index("ledgerId", "level"), Index("ledgerId", "syncStatus"), Index("ledgerId", "deletedAt")],
)
/**
 * updatedAt starts equal to createdAt, and 'pending' queues a new row for upload.
 */
data class CategoryOption(
    val id: String = UUID.randomUUID().toString(),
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
