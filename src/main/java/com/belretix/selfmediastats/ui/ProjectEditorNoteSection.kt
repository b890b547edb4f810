/*
 * Returns column content that shows the note as one compact section holding a full-width text
 * field tied to the caller's state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal fun projectEditorNoteSection(
    note: MutableState<String>
): @Composable ColumnScope.() -> Unit = {
    ProjectCompactSection(
        "\u5907\u6ce8\u4fe1\u606f",
        listOf<@Composable () -> Unit>({
            // Each edit goes straight into the state with no format check, unlike the amount row.
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                modifier = Modifier.fillMaxWidth()
            )
        })
    )
}
