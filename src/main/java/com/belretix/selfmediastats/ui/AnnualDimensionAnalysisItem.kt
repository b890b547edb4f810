package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier

private fun LazyListScope.annualDimensionAnalysisItem(
    dimension: AnnualBusinessDimension,
) {
    // Adds exactly one lazy-list entry: a full-width card with the dimension's empty-state text.
    item {
        SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            AnnualDimensionAnalysisCardContent(dimension)
        }
    }
}
