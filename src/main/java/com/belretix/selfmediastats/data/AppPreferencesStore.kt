package com.belretix.selfmediastats.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * Private top-level class, so only this file can use it.
 */
private class AppPreferencesStore(
    val dataStore: DataStore<Preferences>,
)
