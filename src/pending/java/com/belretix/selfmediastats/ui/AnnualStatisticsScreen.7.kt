package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import java.util.Locale

@Composable
private fun AnnualBusinessAdaptiveValue(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    // Top alignment keeps the first lines of label and value level when either one wraps.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
        // Aligned to the end so that a wrapped value keeps its right edge against the card,
        // opposite the label.
        Text(
            value,
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.caption,
            textAlign = TextAlign.End
        )
    }
}

/**
 * As a RowScope extension it can only be called inside a Row; each cell's share of the width is
 * proportional to its weight.
 */
@Composable
private fun RowScope.AnnualBusinessTableCell(
    value: String,
    weight: Float,
    modifier: Modifier = Modifier
) {
    Text(
        text = value,
        modifier = modifier.weight(weight),
        color = SmjAppColors.textPrimary,
        textAlign = TextAlign.Start,
        style = SmjAppTextStyles.micro
    )
}

/**
 * Both dimensions use the same six colors; Brand swaps the second and third so the two charts
 * don't look identical.
 */
private fun annualBusinessColors(dimension: AnnualBusinessDimension): List<Color> = when (dimension) {
    AnnualBusinessDimension.Platform -> listOf(
        SmjAppColors.actionPrimary,
        SmjAppColors.brandAccentTeal,
        SmjAppColors.businessAssist,
        SmjAppColors.stateWarning,
        SmjAppColors.stateSuccess,
        SmjAppColors.stateNeutral
    )
    AnnualBusinessDimension.Brand -> listOf(
        SmjAppColors.actionPrimary,
        SmjAppColors.businessAssist,
        SmjAppColors.brandAccentTeal,
        SmjAppColors.stateWarning,
        SmjAppColors.stateSuccess,
        SmjAppColors.stateNeutral
    )
}

// Value is given in tenths of a percent; negative values are shown as 0.0%.
private fun annualTenthsPercent(value: Int): String =
    String.format(Locale.US, "%.1f%%", value.coerceAtLeast(0) / 10.0)

@Composable
fun AnnualMonthsCard(months: List<AnnualMonthSummary>, onMonthClick: (String) -> Unit) {
    // The tag lets UI tests find this card.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("annual_months_card")) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) { AnnualMonthsCardLayout(months, onMonthClick) }
    }
}
