package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color

/**
 * deltaText may be null or omitted, and valueColor falls back to SmjAppColors.textPrimary when it
 * is omitted.
 */
internal data class AnnualMetricTileSpec(
    val label: String,
    val value: String,
    val deltaText: String? = null,
    val tag: String,
    val valueColor: Color = SmjAppColors.textPrimary,
)
