/*
 * Draws a stage's short label, centred, and styles it differently when it matches a given stage.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.data.ProjectStage

/**
 * item is the stage whose label is shown, and stage is the stage it is compared against.
 */
internal class StageLabelContent(
    private val item: ProjectStage,
    private val stage: ProjectStage,
) {
    @Composable
    fun Content() {
        // The text is white when item equals stage and unifiedTextSecondary otherwise. Only
        // vertical padding of 7dp is applied.
        Text(
            stageShortLabel(item),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 7.dp),
            color = if (item == stage) Color.White else unifiedTextSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
