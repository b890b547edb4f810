/*
 * Sync outcomes; CloudSyncWorker sends only Failed into its retry and reminder handling.
 */
package com.belretix.selfmediastats.sync

enum class CloudSyncStatus {
    Pending,
    Synced,
    Conflict,
    Failed,
}
