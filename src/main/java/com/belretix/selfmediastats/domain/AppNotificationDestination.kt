/*
 * Stores notification destinations as strings; fromStorage gives the matching entry, or null for
 * null or unknown values.
 */
package com.belretix.selfmediastats.domain

enum class AppNotificationDestination(val storageValue: String) {
    Points("points"),
    AccountSync("account_sync");

    companion object {
        fun fromStorage(value: String?): AppNotificationDestination? =
            entries.firstOrNull { it.storageValue == value }
    }
}
