/*
 * Returns column content that shows a centered delete button only when a delete callback is given
 * and editing is allowed. Otherwise it emits nothing.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal fun projectEditorDeleteButton(
    onDelete: (() -> Unit)?,
    canEdit: Boolean
): @Composable ColumnScope.() -> Unit = {
    if (onDelete != null && canEdit) {
        // Centering works through the ColumnScope receiver that the lambda is declared with.
        TextButton(
            onClick = onDelete,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        ) {
            Text("\u5220\u9664")
        }
    }
}
