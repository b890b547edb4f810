package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.ReportAmountPreference

@Suppress("FunctionName")
internal class SetReportAmountPreferenceReference(private val receiver: Any) : (ReportAmountPreference) -> Unit {
    override fun invoke(p1: ReportAmountPreference) = (receiver as SelfMediaStatsViewModel).setReportAmountPreference(p1)
}
