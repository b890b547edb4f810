/*
 * Shows the deal's note in a compact row under a fixed label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.data.Deal

internal class NoteRow(
    private val project: Deal,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val note = project.note
        // Null and blank notes both show the placeholder, and the color check uses the same test,
        // so placeholder text always gets the secondary color.
        ProjectCompactValueRow(
            label = "备注",
            value = note.orEmpty().ifBlank { "未填写" },
            valueColor = if (note.isNullOrBlank()) SmjAppColors.textSecondary else SmjAppColors.textPrimary,
        )
    }
}
