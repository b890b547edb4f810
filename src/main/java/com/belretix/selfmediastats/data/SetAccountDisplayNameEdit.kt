/*
 * Stores the account display name, trimmed and cut to at most 24 characters.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetAccountDisplayNameEdit(
    private val name: String,
) {
    operator fun invoke(preferences: MutablePreferences) {
        // Trimming happens before the cut, so leading spaces do not use up the 24 characters.
        preferences[LocalAppPreferences.ACCOUNT_DISPLAY_NAME] =
            name.trim().take(24)
    }
}
