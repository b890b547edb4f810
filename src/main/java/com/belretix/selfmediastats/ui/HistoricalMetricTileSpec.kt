/*
 * Describes one metric tile, whose value color defaults to primary text and whose helper line is
 * optional.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

internal data class HistoricalMetricTileSpec(
    val label: String,
    val value: String,
    val metricTag: String,
    val valueColor: Color = SmjAppColors.textPrimary,
    val helper: String? = null
)
