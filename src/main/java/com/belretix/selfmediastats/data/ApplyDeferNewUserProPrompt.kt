/*
 * Stores today's date as LocalDate text under the deferral key built for this user.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences
import java.time.LocalDate

private fun applyDeferNewUserProPrompt(
    preferences: MutablePreferences,
    userId: String,
    today: LocalDate,
) {
    preferences[
        LocalAppPreferences.newUserProDeferredDateKey(userId)
    ] = today.toString()
}
