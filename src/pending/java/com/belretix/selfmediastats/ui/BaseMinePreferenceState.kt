/*
 * Packs the cloud display name, local password hash, theme ID, themeChoiceEpoch and report amount
 * preference into a MinePreferenceState. Each value is passed through unchanged, with no checks or
 * defaults applied.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.ReportAmountPreference

internal fun baseMinePreferenceState(
    cloudDisplayName: String,
    localPasswordHash: String,
    themeId: String,
    themeChoiceEpoch: Int,
    reportAmountPreference: ReportAmountPreference,
): MinePreferenceState = MinePreferenceState(
    cloudDisplayName = cloudDisplayName,
    localPasswordHash = localPasswordHash,
    themeId = themeId,
    themeChoiceEpoch = themeChoiceEpoch,
    reportAmountPreference = reportAmountPreference,
)
