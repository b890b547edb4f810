/*
 * Supplies the inside of the points hero action button as a RowScope lambda. It switches on
 * state.isSubmitting between a progress spinner and the text label from the presentation.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.points.PointsCenterUiState

// Content of the hero action button: a spinner while submitting, otherwise the action label.
internal fun PointsHeroButtonContent(
    state: PointsCenterUiState,
    presentation: PointsHeroActionPresentation
): @Composable RowScope.() -> Unit = {
    if (state.isSubmitting) {
        // Compact-sized spinner drawn in the on-primary text colour, so it matches the label it
        // replaces.
        CircularProgressIndicator(
            modifier = Modifier.size(SmjAppSizes.iconCompact),
            color = SmjAppColors.textOnPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        // Shown only when no submission is in progress.
        Text(
            text = presentation.label,
            style = SmjAppTextStyles.label,
        )
    }
}
