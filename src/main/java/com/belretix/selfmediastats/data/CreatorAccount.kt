package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.Index
import java.time.Instant
import java.util.UUID

/**
 * Keyed by ledger plus id, so id is unique only within a ledger; accountUuid is unique across all
 * ledgers. Room does not generate id here, so callers must set a distinct id.
 */
@Entity(
    tableName = "creator_accounts",
    primaryKeys = ["ledgerId", "id"],
    indices = [Index(value = ["accountUuid"], unique = true)],
)
data class CreatorAccount(
    val id: Long = 0,
    val platform: String = "",
    val accountName: String = "",
    val accountId: String = "",
    val homepageUrl: String = "",
    val followerCount: Long = 0,
    val likeCount: Long = 0,
    val note: String = "",
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now(),
    val ledgerId: String = "",
    val accountUuid: String = UUID.randomUUID().toString(),
    val syncStatus: String = "pending",
    val syncVersion: Int = 0,
    val lastSyncedAt: Instant? = null,
    val deletedAt: Instant? = null,
    val lastModifiedDeviceId: String? = null,
)
