/*
 * Snapshot of sync progress; the defaults describe a synced state with nothing pending or
 * conflicting.
 */
package com.belretix.selfmediastats.sync

import java.time.Instant

data class CloudSyncState(
    val status: CloudSyncStatus = CloudSyncStatus.Synced,
    val pendingCount: Int = 0,
    val conflictCount: Int = 0,
    val lastSyncedAt: Instant? = null,
    val message: String? = null,
)
