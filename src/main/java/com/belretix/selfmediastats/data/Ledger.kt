/*
 * Room entity for a ledger that is soft-deleted by setting deletedAt and carries sync bookkeeping:
 * status, version, last sync time and last modifying device.
 */
package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

/**
 * These indexes back the DAO's deletedAt IS NULL filters and its ownerUserId match.
 */
@Entity(tableName = "ledgers", indices = [Index("ownerUserId"), Index("deletedAt")])
data class Ledger(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val ownerUserId: String? = null,
    val name: String,
    val template: String = LedgerTemplate.SelfMedia.storageValue,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = createdAt,
    val deletedAt: Instant? = null,
    val syncStatus: String = "pending",
    val syncVersion: Int = 0,
    val lastSyncedAt: Instant? = null,
    val lastModifiedDeviceId: String? = null,
)
