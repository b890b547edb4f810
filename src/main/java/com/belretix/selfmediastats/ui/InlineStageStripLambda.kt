/*
 * Draws the project stage strip inside a column, but only for the inline detail presentation. The
 * shown stage is inferred from the deal at the current instant, so it is re-evaluated on each
 * recomposition. Tapping a stage does not restore anything directly: it stores that stage as
 * pending in the shared state. Tapping is offered only for archived, editable deals that have a
 * restore callback, which is checked here only for presence.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.domain.inferredTimelineStage
import java.time.Instant

internal class InlineStageStripLambda(
    private val presentation: ProjectEditorPresentation,
    private val project: Deal,
    private val isArchived: Boolean,
    private val canEdit: Boolean,
    private val onRestoreStage: ((ProjectStage) -> Unit)?,
    private val pendingRestoreStage: MutableState<ProjectStage?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        if (presentation == ProjectEditorPresentation.InlineDetail) {
            val now = Instant.now()
            val currentStage = project.inferredTimelineStage(now)
            val setPendingRestoreStage: ((ProjectStage) -> Unit)? =
                if (isArchived && canEdit && onRestoreStage != null) {
                    // Keying remember on the state holder keeps the same lambda across
                    // recompositions until a different holder is passed.
                    remember(pendingRestoreStage) {
                        { targetStage: ProjectStage -> pendingRestoreStage.value = targetStage }
                    }
                } else {
                    null
                }
            ProjectStageStrip(
                stage = currentStage,
                onStageSelected = setPendingRestoreStage
            )
        }
    }
}
