package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.ReportAmountPreference
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names ReportAmountPreference by its full package path, so moving or renaming that
 * class means updating this string.
 */
@Suppress("FunctionName")
private class SetReportAmountPreferenceReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, SelfMediaStatsViewModel::class.java, "setReportAmountPreference", "setReportAmountPreference(Lcom/belretix/selfmediastats/data/ReportAmountPreference;)V", 0),
    (ReportAmountPreference) -> Unit {
    override fun invoke(p1: ReportAmountPreference) = (receiver as SelfMediaStatsViewModel).setReportAmountPreference(p1)
}
