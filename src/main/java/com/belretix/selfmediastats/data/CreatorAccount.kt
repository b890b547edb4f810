package com.belretix.selfmediastats.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

/**
 * Keyed by a generated id (an id of 0 inserts a new row), as the 6-to-7 and 8-to-9 migrations
 * create the table; accountUuid is unique across all ledgers.
 */
@Entity(
    tableName = "creator_accounts",
    indices = [
        Index("platform"), Index("accountName"), Index("accountId"), Index("ledgerId"),
        Index(value = ["accountUuid"], unique = true),
    ],
)
data class CreatorAccount(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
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
