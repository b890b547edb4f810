/*
 * Renders the historical years card from the presentation's years list only; no other part of the
 * presentation is read.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

/**
 * Forwards year clicks unchanged.
 */
@Composable
internal fun HistoricalYearsSection(
    presentation: HistoricalStatisticsPresentation,
    onYearClick: (String) -> Unit,
) {
    HistoricalYearsCard(presentation.years, onYearClick)
}
