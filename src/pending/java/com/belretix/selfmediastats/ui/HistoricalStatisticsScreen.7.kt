package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

@Composable
private fun HistoricalOverviewMetricPair(items: List<HistoricalMetricTileSpec>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the first two items are shown and the rest are dropped. Each gets weight(1f), so
        // two items split the row evenly and a single item fills it.
        items.take(2).forEach { item ->
            HistoricalMetricTile(item = item, modifier = Modifier.weight(1f), singleLineValue = true)
        }
    }
}

@Composable
private fun HistoricalMetricTile(
    item: HistoricalMetricTileSpec,
    modifier: Modifier,
    singleLineValue: Boolean = false,
) {
    Surface(
        modifier = modifier
            .heightIn(min = SmjAppSizes.statisticsMetricTileMinHeight)
            .testTag("historical_metric_tile:${item.metricTag}"),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSubtle,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = SmjAppSpacing.space8, vertical = SmjAppSpacing.space12),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(text = item.label, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary, textAlign = TextAlign.Center)
            Text(
                text = item.value,
                modifier = Modifier.testTag("historical_metric_value:${item.metricTag}"),
                style = SmjAppTextStyles.cardTitle,
                color = item.valueColor,
                fontWeight = OemFontWeights.bold,
                textAlign = TextAlign.Center,
                maxLines = if (singleLineValue) 1 else Int.MAX_VALUE,
                softWrap = !singleLineValue,
            )
            // The spacer is added only with a helper line, so tiles without one end right after
            // the value.
            item.helper?.let {
                Spacer(Modifier.height(SmjAppSpacing.space4))
                Text(text = it, style = SmjAppTextStyles.micro, color = SmjAppColors.textTertiary, textAlign = TextAlign.Center)
            }
        }
    }
}
