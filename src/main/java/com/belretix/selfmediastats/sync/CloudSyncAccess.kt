/*
 * Names the two sync modes: backup only, or bidirectional.
 */
package com.belretix.selfmediastats.sync

enum class CloudSyncAccess {
    BackupOnly,
    Bidirectional
}
