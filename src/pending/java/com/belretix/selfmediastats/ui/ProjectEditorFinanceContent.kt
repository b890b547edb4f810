package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.domain.CostLayout
import com.belretix.selfmediastats.domain.FinanceSnapshot
import com.belretix.selfmediastats.domain.TemplateLabels

/**
 * finance is passed in, not derived here, so the summaries show only what the caller computed.
 */
@Composable
private fun ProjectEditorFinanceContent(
    labels: TemplateLabels,
    amount: MutableState<String>,
    rebatePercent: MutableState<String>,
    commissionPercent: MutableState<String>,
    otherCost: MutableState<String>,
    finance: FinanceSnapshot,
    generalCostMode: MutableState<CostMode>,
    generalCostValue: MutableState<String>
) {
    // SelfMediaBreakdown edits rebate, commission and other cost as separate fields. Every other
    // layout uses one cost mode plus one cost value.
    val sections = if (labels.costLayout == CostLayout.SelfMediaBreakdown) {
        listOf<@Composable () -> Unit>(
            { FinanceAmountItem(amount) },
            { FinanceRebatePercentItem(rebatePercent) },
            { FinanceCommissionPercentItem(commissionPercent) },
            { FinanceOtherCostItem(otherCost) },
            { FinanceSummaryItem(finance) }
        )
    } else {
        listOf<@Composable () -> Unit>(
            { FinanceGeneralAmountItem(amount) },
            { FinanceGeneralCostModeItem(generalCostMode, generalCostValue) },
            { FinanceGeneralCostValueItem(generalCostValue, generalCostMode) },
            { FinanceGeneralSummaryItem(finance) }
        )
    }
    ProjectCompactSection("财务核算", sections)
}
