/*
 * Returns column content that shows the current validation message in red, or nothing when the
 * message is null.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal fun projectEditorValidationMessage(
    validationMessage: MutableState<String?>
): @Composable ColumnScope.() -> Unit = {
    val message = validationMessage.value
    if (message != null) {
        // The state is read once into a local so that the null check lets message be used as a
        // non-null String.
        Text(
            text = message,
            color = Color(0xFFD92D20),
            fontWeight = OemFontWeights.medium
        )
    }
}
