/*
 * Edits the deadline instant through the shared date-time row, using the template's deadline
 * label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.domain.TemplateLabels
import java.time.Instant

@Composable
internal fun ProjectEditorDeadlineTimeRow(labels: TemplateLabels, deadlineAt: MutableState<Instant?>) {
    // Any value the row reports, null included, is written straight into the state without checks.
    ProjectDateTimeRow(
        labels.deadline,
        deadlineAt.value,
        remember(deadlineAt) { { value: Instant? -> deadlineAt.value = value } }
    )
}
