package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

@Composable
fun AnnualBusinessModeSelector(
    dimension: AnnualBusinessDimension,
    mode: AnnualBusinessMode,
    onModeChange: (AnnualBusinessMode) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.Top
    ) {
        // One equal-width tab per entry, in declaration order.
        AnnualBusinessMode.entries.forEach { modeOption ->
            val selected = modeOption == mode
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = SmjAppSpacing.space48)
                    .testTag("annual_business_mode:${dimension.name}:${modeOption.name}")
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { onModeChange(modeOption) }
                    ),
                color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSubtle,
                shape = RoundedCornerShape(SmjAppRadii.control),
                border = BorderStroke(
                    width = 1.dp,
                    color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle
                )
            ) {
                // The Box repeats the minimum height so the label stays centred across the whole
                // tab.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = SmjAppSpacing.space48),
                    contentAlignment = Alignment.Center
                ) {
                    // Every mode other than Income is labelled as orders.
                    Text(
                        text = if (modeOption == AnnualBusinessMode.Income) "收入" else "订单",
                        style = SmjAppTextStyles.label,
                        color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                        fontWeight = if (selected) OemFontWeights.semiBold else null
                    )
                }
            }
        }
    }
}

@Composable
fun AnnualBusinessPie(
    dimension: AnnualBusinessDimension,
    mode: AnnualBusinessMode,
    values: List<AnnualBusinessPieSlice>,
    shares: List<Int>,
    colors: List<Color>
) {
    // shares is read by index, so it must be at least as long as values. colors is not a key
    // because the text never uses it.
    val description = remember(dimension, mode, values, shares) {
        buildString {
            append(if (dimension == AnnualBusinessDimension.Platform) "平台" else "品牌")
            append(if (mode == AnnualBusinessMode.Income) "收入构成" else "订单构成")
            append("，合计 100.0%")
            values.forEachIndexed { index, item ->
                append("；${item.name} ${if (mode == AnnualBusinessMode.Income) annualMoney(item.amount) else "${item.amount.roundToInt()} 单"} ${annualTenthsPercent(shares[index])}")
            }
        }
    }
    // Slices start at the top and run clockwise, each sized by its share of the full circle.
    Canvas(
        modifier = Modifier
            .size(SmjAppSizes.statisticsBusinessPie)
            .testTag("annual_business_pie:${dimension.name}")
            .semantics { contentDescription = description }
    ) {
        // Compose measures arc angles clockwise from the 3 o'clock position, so -90 moves the
        // first slice's start to 12 o'clock.
        var start = -90f
        values.forEachIndexed { index, item ->
            val sweep = (annualChartValue(item.share) * 360f).toFloat().coerceIn(0f, 360f)
            drawArc(
                color = colors[index % colors.size],
                startAngle = start,
                sweepAngle = sweep,
                useCenter = true
            )
            start += sweep
        }
    }
}
