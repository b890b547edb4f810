/*
 * Saves a non-blank current ledger id; null or blank input removes the stored key instead.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setCurrentLedgerId(id: String?) {
    if (!id.isNullOrBlank()) {
        this[LocalAppPreferences.CURRENT_LEDGER_ID] = id
    } else {
        remove(LocalAppPreferences.CURRENT_LEDGER_ID)
    }
}
