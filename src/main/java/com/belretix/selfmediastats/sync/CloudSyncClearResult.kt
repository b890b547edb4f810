/*
 * Returned by clearRemoteDeals: how many records were deleted and when.
 */
package com.belretix.selfmediastats.sync

import java.time.Instant

data class CloudSyncClearResult(
    val deletedCount: Int,
    val clearedAt: Instant
)
