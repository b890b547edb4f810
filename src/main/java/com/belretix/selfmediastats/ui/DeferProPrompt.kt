/*
 * Suspending helper that asks local preferences to defer the new-user Pro prompt for one user id.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.LocalAppPreferences

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.deferProPromptForUser(
    preferences: LocalAppPreferences,
    userId: String,
) {
    preferences.deferNewUserProPrompt(userId)
}
