/*
 * Saves an instant as epoch milliseconds under one key, or removes that key when null.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import java.time.Instant

internal fun MutablePreferences.setLastSyncFailureNotificationAt(instant: Instant?) {
    if (instant == null) {
        remove(LocalAppPreferences.LAST_SYNC_FAILURE_NOTIFICATION_AT)
    } else {
        // toEpochMilli truncates any sub-millisecond detail.
        this[LocalAppPreferences.LAST_SYNC_FAILURE_NOTIFICATION_AT] = instant.toEpochMilli()
    }
}
