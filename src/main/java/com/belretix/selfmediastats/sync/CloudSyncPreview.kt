/*
 * Holds an active deal count and a timestamp for previewing cloud sync.
 */
package com.belretix.selfmediastats.sync

import java.time.Instant

data class CloudSyncPreview(
    val activeDealCount: Int,
    val updatedAt: Instant
)
