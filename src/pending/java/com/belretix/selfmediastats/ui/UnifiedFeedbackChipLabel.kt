/*
 * Draws the text of one selectable feedback chip, styled by whether the chip is selected. Selected
 * chips get white bold text, and the others get unifiedTextSecondary at normal weight. Both use
 * the theme's labelMedium style with 14 dp horizontal and 8 dp vertical padding. This lambda takes
 * no scope parameter, so its skip test masks 0x3 rather than 0x11, and it checks for the render
 * branch first.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class UnifiedFeedbackChipLabel(
    private val selected: Boolean,
    private val item: String,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Render unless nothing changed and the composer allows skipping
        if
            ((changed and 0x3 != 0x2
                    || !composer.skipping)
        ) {
            if(isTraceInProgress()) {
                traceEventStart(
                    -1973216114,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedFeedbackScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UnifiedMineScreens.kt:516)"
                )
            }
            val modifier = Modifier.padding(14.dp, 8.dp)
            val labelMedium = MaterialTheme.typography.labelMedium
            // Colour and weight are both derived from the same selected flag, so a selected chip
            // always pairs white with bold. An unselected chip always pairs the secondary colour
            // with normal weight.
            val color = if (selected) {
                Color.White
            }
            else{
                unifiedTextSecondary
            }
            val weight = if (selected) {
                OemFontWeights.bold
            }
            else{
                FontWeight.Normal
            }
            // item is drawn exactly as given, with no trimming or fallback. An empty string still
            // produces the padded label box.
            Text(
                text = item,
                modifier = modifier,
                color = color,
                0L,
                null,
                fontWeight = weight,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                style = labelMedium,
                composer,
                48,
                0,
                65496
            )
            if(isTraceInProgress()) {
                traceEventEnd()
            }
        }
        else{
            composer.skipToGroupEnd()
        }
    }
}
