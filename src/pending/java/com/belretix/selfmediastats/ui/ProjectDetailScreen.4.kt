package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.ProjectStage

@Composable
fun ProjectStageStrip(
    stage: ProjectStage,
    onStageSelected: ((ProjectStage) -> Unit)? = null,
) {
    // The order of this list sets the progression, so the highlight comparison below depends on
    // it. A stage missing from the list gives indexOf -1, and then no chip is highlighted.
    val stages = listOf(
        ProjectStage.Confirmed,
        ProjectStage.InProgress,
        ProjectStage.ExecutionCompleted,
        ProjectStage.Payment,
        ProjectStage.Archived,
    )
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
    ) {
        Row(
            modifier = Modifier.padding(SmjAppSpacing.space8),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
            verticalAlignment = Alignment.Top,
        ) {
            stages.forEach { item ->
                // Stages up to and including the current one are highlighted
                val active = stages.indexOf(item) <= stages.indexOf(stage)
                // Each chip gets equal width, and its test tag comes from the stage's
                // storageValue.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .testTag("project_stage_${item.storageValue}")
                        .let { base ->
                            if (onStageSelected != null && item != ProjectStage.Archived) {
                                base.clickable { onStageSelected(item) }
                            } else {
                                base
                            }
                        },
                    shape = RoundedCornerShape(999.dp),
                    color = if (active) {
                        // Every active chip uses the current stage's colour. Only the current chip
                        // is opaque, and earlier stages fade to 0.22 alpha.
                        stageColor(stage).copy(alpha = if (item == stage) 1f else 0.22f)
                    } else {
                        Color(0xFFEEF2F7)
                    },
                ) {
                    ProjectStageChipContent(item = item, current = stage)
                }
            }
        }
    }
}

/**
 * The title sits outside the card as a label. The content stacks inside the padded card with
 * 12-unit spacing.
 */
@Composable
fun DetailSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.label,
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SmjAppRadii.card),
            color = SmjAppColors.backgroundSurface,
            shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
        ) {
            Column(
                modifier = Modifier.padding(SmjAppSpacing.space16),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                horizontalAlignment = Alignment.Start,
            ) {
                content()
            }
        }
    }
}
