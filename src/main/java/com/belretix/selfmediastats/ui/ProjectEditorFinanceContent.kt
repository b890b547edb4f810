/*
 * Builds the finance section of the project editor, picking its rows by the template's cost
 * layout. The self-media breakdown layout edits amount, rebate, commission and other cost, then
 * shows expected payout from the snapshot. Any other layout edits amount plus a general cost mode
 * and value. Either list is handed as composable lambdas to one compact section with a fixed
 * title.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.domain.CostLayout
import com.belretix.selfmediastats.domain.FinanceSnapshot
import com.belretix.selfmediastats.domain.TemplateLabels

@Composable
internal fun ProjectEditorFinanceContent(
    labels: TemplateLabels,
    amount: MutableState<String>,
    rebatePercent: MutableState<String>,
    commissionPercent: MutableState<String>,
    otherCost: MutableState<String>,
    finance: FinanceSnapshot,
    generalCostMode: MutableState<CostMode>,
    generalCostValue: MutableState<String>
) {
    val sections = if (labels.costLayout == CostLayout.SelfMediaBreakdown) {
        // Each helper is called and the composable it returns is invoked right away inside the
        // lambda.
        listOf<@Composable () -> Unit>(
            { ProjectCooperationAmountRow(amount)() },
            { projectEditorRebateField(rebatePercent)() },
            { ProjectCommissionPercentRow(commissionPercent)() },
            { ProjectOtherCostRow(otherCost)() },
            { ProjectExpectedPayoutFirstRow(finance)() }
        )
    } else {
        // The mode and value rows each get both states, while the snapshot is only read by the
        // payout row.
        listOf<@Composable () -> Unit>(
            { projectEditorAmountField(amount)() },
            { ProjectGeneralCostModeRow(generalCostMode, generalCostValue)() },
            { ProjectGeneralCostValueRow(generalCostValue, generalCostMode)() },
            { ProjectExpectedPayoutSecondRow(finance)() }
        )
    }
    ProjectCompactSection("财务核算", sections)
}
