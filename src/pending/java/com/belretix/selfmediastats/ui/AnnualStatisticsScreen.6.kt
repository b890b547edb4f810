package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun AnnualBusinessTableHeader(
    dimension: AnnualBusinessDimension,
) {
    // Each header weight must match the weight of the same column in AnnualBusinessTableRow's wide
    // layout (1.15, 1, 0.8, 1.1), or the header and data columns drift apart.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_business_table_header:${dimension.name}")
            .background(
                color = SmjAppColors.backgroundSubtle,
                shape = RoundedCornerShape(SmjAppRadii.control),
            )
            .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Any dimension other than Platform gets the brand label.
        AnnualBusinessTableCell(
            if (dimension == AnnualBusinessDimension.Platform) "平台" else "品牌",
            1.15f,
        )
        AnnualBusinessTableCell("收入", 1f)
        AnnualBusinessTableCell("订单数", 0.8f)
        AnnualBusinessTableCell("平均单价", 1.1f)
    }
}

@Composable
private fun AnnualBusinessTableRow(
    dimension: AnnualBusinessDimension,
    row: AnnualBusinessBreakdownRow,
    compact: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded area is inside the touch target. The row tag
    // is unique only while row names are unique within a dimension.
    val rowModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 56.dp)
        .testTag("annual_business_row:${dimension.name}:${row.name}")
        .clickable(onClick = onClick)
        .padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12)
    // Compact mode stacks label/value pairs instead of using the weighted columns.
    if (compact) {
        Column(
            modifier = rowModifier,
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            horizontalAlignment = Alignment.Start,
        ) {
            // Long names are cut at two lines. The semantics description still gives screen
            // readers the full name.
            Text(
                row.name,
                style = SmjAppTextStyles.label,
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.semiBold,
                maxLines = 2,
                overflow = TextOverflow.Clip,
                modifier = Modifier.semantics { contentDescription = row.name },
            )
            // This cell carries the same income tag in both layouts, so tests find it whether or
            // not compact is set.
            AnnualBusinessAdaptiveValue(
                "收入",
                annualMoney(row.expectedIncome),
                Modifier.testTag("annual_business_cell:${dimension.name}:${row.name}:income"),
            )
            AnnualBusinessAdaptiveValue("订单数", "${row.orderCount} 单")
            AnnualBusinessAdaptiveValue("平均单价", annualMoney(row.averageUnitPrice))
        }
    } else {
        Row(
            modifier = rowModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AnnualBusinessTableCell(row.name, 1.15f)
            AnnualBusinessTableCell(
                annualMoney(row.expectedIncome),
                1f,
                Modifier.testTag("annual_business_cell:${dimension.name}:${row.name}:income"),
            )
            AnnualBusinessTableCell("${row.orderCount} 单", 0.8f)
            AnnualBusinessTableCell(annualMoney(row.averageUnitPrice), 1.1f)
        }
    }
}
