/*
 * Lazy-list item that passes the presentation's months and the month click callback unchanged to
 * AnnualMonthsCard.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AnnualMonthsItem(
    private val presentation: AnnualStatisticsPresentation,
    private val onMonthClick: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AnnualMonthsCard(presentation.months, onMonthClick)
    }
}
