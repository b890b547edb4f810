/*
 * Builds the finance accounting section as a compact section whose rows depend on the cost layout
 * in the labels. The self-media breakdown layout edits amount, rebate percent, commission percent
 * and other cost, then shows a summary. Every other layout edits amount and a general cost given
 * as a mode plus a value, then shows a general summary. Editable inputs are text held in shared
 * mutable state, while both summary rows take the finance snapshot passed in.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.domain.CostLayout
import com.belretix.selfmediastats.domain.FinanceSnapshot
import com.belretix.selfmediastats.domain.TemplateLabels

private class FinanceSectionLambda(
    private val labels: TemplateLabels,
    private val amount: MutableState<String>,
    private val rebatePercent: MutableState<String>,
    private val commissionPercent: MutableState<String>,
    private val otherCost: MutableState<String>,
    private val finance: FinanceSnapshot,
    private val generalCostMode: MutableState<CostMode>,
    private val generalCostValue: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val items =
            if (labels.costLayout == CostLayout.SelfMediaBreakdown) {
                listOf<@Composable () -> Unit>(
                    { AmountEditorContent(amount) },
                    { RebatePercentContent(rebatePercent) },
                    { CommissionPercentContent(commissionPercent) },
                    { OtherCostContent(otherCost) },
                    { FinanceSummaryContent(finance) }
                )
            } else {
                listOf<@Composable () -> Unit>(
                    { AmountEditorGeneralContent(amount) },
                    { GeneralCostContent(generalCostMode, generalCostValue) },
                    { GeneralCostValueContent(generalCostValue, generalCostMode) },
                    { GeneralFinanceSummaryContent(finance) }
                )
            }
        ProjectCompactSection(title = "财务核算", items = items)
    }
}
