/*
 * Builds the empty view for annual dimension analysis by placing
 * AnnualDimensionAnalysisCardContent inside SmjSurfaceCard, so the choice of text stays in that
 * function.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun annualDimensionEmptyContent(
    dimension: AnnualBusinessDimension,
) {
    // A full-width card with the dimension's empty-state text.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        AnnualDimensionAnalysisCardContent(dimension)
    }
}
