package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

/**
 * comparison may be null, and valueColor falls back to SmjAppColors.textPrimary when it is
 * omitted.
 */
internal data class AnnualMetricTileSpec(
    val label: String,
    val value: String,
    val comparison: String?,
    val metricTag: String,
    val valueColor: Color = SmjAppColors.textPrimary,
)
