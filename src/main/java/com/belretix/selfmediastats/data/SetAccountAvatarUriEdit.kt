/*
 * Stores the account avatar URI with the whitespace around it removed.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetAccountAvatarUriEdit(
    private val uri: String,
) {
    operator fun invoke(preferences: MutablePreferences) {
        // A blank URI is stored as an empty string; the key is not removed.
        preferences[LocalAppPreferences.ACCOUNT_AVATAR_URI] = uri.trim()
    }
}
