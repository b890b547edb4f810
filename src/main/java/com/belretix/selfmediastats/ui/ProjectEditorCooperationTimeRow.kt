/*
 * Shows the cooperation instant in the shared date-time row, labelled with the template's
 * confirmation-time label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.domain.TemplateLabels
import java.time.Instant

@Composable
internal fun ProjectEditorCooperationTimeRow(labels: TemplateLabels, cooperationAt: MutableState<Instant?>) {
    // The setter is remembered per state holder, so recompositions reuse one lambda until a
    // different state is passed in.
    ProjectDateTimeRow(
        labels.confirmationTime,
        cooperationAt.value,
        remember(cooperationAt) { { value: Instant? -> cooperationAt.value = value } }
    )
}
