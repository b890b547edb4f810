/*
 * Stores one boolean for the user's consent in a private SharedPreferences file, and reads false
 * until it is set. The file opens lazily through the application context, and writes use apply, so
 * they finish asynchronously.
 */
package com.belretix.selfmediastats.account

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesNumberAuthConsentStore(
    context: Context,
) : NumberAuthConsentStore {
    private val appContext = context.applicationContext
    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    override fun hasGrantedConsent(): Boolean {
        return preferences.getBoolean(CONSENT_KEY, false)
    }

    override fun setConsentGranted(granted: Boolean) {
        preferences.edit().putBoolean(CONSENT_KEY, granted).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "number_auth_consent"
        const val CONSENT_KEY = "privacy_terms_granted_v1"
    }
}
