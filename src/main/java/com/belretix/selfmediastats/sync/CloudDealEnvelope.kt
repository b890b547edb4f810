/*
 * Carries one deal for cloud sync as a serialized payload string, with its ids, owner, sync
 * version and timestamps.
 */
package com.belretix.selfmediastats.sync

import java.time.Instant

data class CloudDealEnvelope(
    val cloudId: String?,
    val localId: Long? = null,
    val ownerUserId: String,
    val payload: String,
    val syncVersion: Int,
    val updatedAt: Instant,
    val deletedAt: Instant? = null,
)
