/*
 * Persists the home task display mode by its storageValue, not the mode object.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setHomeTaskDisplayMode(mode: HomeTaskDisplayMode) {
    this[LocalAppPreferences.HOME_TASK_DISPLAY_MODE] = mode.storageValue
}
