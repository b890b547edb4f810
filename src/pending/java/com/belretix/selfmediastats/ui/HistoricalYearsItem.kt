package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Forwards year clicks unchanged; the item scope parameter is not used.
 */
internal class HistoricalYearsItem(
    private val presentation: HistoricalStatisticsPresentation,
    private val onYearClick: (String) -> Unit,
) {
    @Composable
operator fun invoke(item: LazyItemScope) {
        HistoricalYearsCard(presentation.years, onYearClick)
    }
}
