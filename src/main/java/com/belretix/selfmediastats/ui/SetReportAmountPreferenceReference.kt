/*
 * Forwards a chosen ReportAmountPreference directly to the view model's setter.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.ReportAmountPreference

/**
 * Typed constructor parameter means no runtime cast is needed.
 */
internal class SetReportAmountPreferenceReference(
    private val viewModel: SelfMediaStatsViewModel,
) : (ReportAmountPreference) -> Unit {
    override fun invoke(preference: ReportAmountPreference) = viewModel.setReportAmountPreference(preference)
}
