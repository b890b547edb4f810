/*
 * Saves a non-blank ledger id under a caller-chosen key; null or blank input removes that key.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun MutablePreferences.setSelectedEditableLedgerId(
    id: String?,
    key: Preferences.Key<String>,
) {
    if (!id.isNullOrBlank()) {
        this[key] = id
    } else {
        remove(key)
    }
}
