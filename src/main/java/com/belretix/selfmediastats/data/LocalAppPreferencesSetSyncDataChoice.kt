/*
 * Writes a sync data choice's storageValue under the caller's key, replacing any earlier value.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun MutablePreferences.setSyncDataChoice(key: Preferences.Key<String>, choice: SyncDataChoice) {
    this[key] = choice.storageValue
}
