package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.roundToInt

/**
 * Test tags join dimension and slice name, so duplicate slice names give duplicate tags.
 */
@Composable
fun AnnualBusinessLegendList(
    dimension: AnnualBusinessDimension,
    mode: AnnualBusinessMode,
    slices: List<AnnualBusinessPieSlice>,
    percents: List<Int>,
    colors: List<Color>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.Start,
    ) {
        // percents must have at least as many entries as slices, indexed by position. colors must
        // be non-empty; it wraps by modulo, so 3 colors give slice 4 the first color again.
        slices.forEachIndexed { index, slice ->
            AnnualBusinessLegendRow(
                slice = slice,
                percent = percents[index],
                color = colors[index % colors.size],
                mode = mode,
                modifier = Modifier.testTag("annual_business_legend:${dimension.name}:${slice.name}")
            )
        }
    }
}

@Composable
private fun AnnualBusinessLegendRow(
    slice: AnnualBusinessPieSlice,
    percent: Int,
    color: Color,
    mode: AnnualBusinessMode,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(SmjAppSpacing.space8)
                .background(color, CircleShape)
        )
        // The weighted name takes whatever width the value text leaves, so long names wrap or clip
        // at two lines.
        Text(
            text = slice.name,
            modifier = Modifier
                .weight(1f)
                .semantics { contentDescription = slice.name },
            color = SmjAppColors.textPrimary,
            overflow = TextOverflow.Clip,
            maxLines = 2,
            style = SmjAppTextStyles.caption
        )
        // Non-income modes show the amount as a rounded count, for example 12.6 becomes "13 单".
        // roundToInt throws on NaN.
        val primary = if (mode == AnnualBusinessMode.Income) {
            annualMoney(slice.amount)
        } else {
            "${slice.amount.roundToInt()} 单"
        }
        val percentLabel = annualTenthsPercent(percent)
        Text(
            text = "$primary · $percentLabel",
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.micro
        )
    }
}
