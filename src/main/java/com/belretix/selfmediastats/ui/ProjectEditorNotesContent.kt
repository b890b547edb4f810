/*
 * Wraps the note field as the only row of a compact section with a fixed title.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ProjectEditorNotesContent(note: MutableState<String>) {
    ProjectCompactSection("备注信息", listOf<@Composable () -> Unit>({ ProjectEditorNoteField(note) }))
}
