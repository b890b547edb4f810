/*
 * Maps each sync data choice to a stored string and back; fromStorage returns null for null or
 * unrecognized strings.
 */
package com.belretix.selfmediastats.data

enum class SyncDataChoice(val storageValue: String) {
    MergeConfirmed("mergeConfirmed"),
    RemoteOnlyConfirmed("remoteOnlyConfirmed"),
    Deferred("deferred");

    companion object {
        fun fromStorage(value: String?): SyncDataChoice? {
            return entries.firstOrNull { it.storageValue == value }
        }
    }
}
