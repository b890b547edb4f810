package com.belretix.selfmediastats.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * Internal, so LocalAppPreferences in this module can wrap it.
 */
internal class AppPreferencesStore(
    val dataStore: DataStore<Preferences>,
)
