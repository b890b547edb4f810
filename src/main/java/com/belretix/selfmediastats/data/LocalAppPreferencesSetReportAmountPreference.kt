/*
 * Persists the report amount preference by its storageValue under a single fixed key.
 */
package com.belretix.selfmediastats.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setReportAmountPreference(preference: ReportAmountPreference) {
    this[LocalAppPreferences.REPORT_AMOUNT_PREFERENCE] = preference.storageValue
}
