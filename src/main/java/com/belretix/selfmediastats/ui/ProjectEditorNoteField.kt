/*
 * Edits the project note in a long text field with a fixed label and hint.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ProjectEditorNoteField(note: MutableState<String>) {
    ProjectLongTextField(
        "备注",
        note.value,
        remember(note) {
            { value: String ->
                if (value.length <= 300) {
                    // Edits longer than 300 characters are dropped, so a 301-character paste
                    // leaves the note unchanged.
                    note.value = value
                }
            }
        },
        "选填，最多 300 字"
    )
}
