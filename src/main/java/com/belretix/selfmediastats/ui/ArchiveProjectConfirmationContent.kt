/*
 * Shows the confirmation panel for archiving a project: a title, an explanation that an archived
 * project keeps its full details and receipt records viewable, a full-width subtle background
 * surface, and a row with a cancel and a confirm button. The class holds only the two callbacks;
 * calling it as a composable lays out the panel, and each button forwards its click straight to
 * the matching callback without any state of its own.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Holds no state, so each recomposition renders the same layout and any result of the choice is up
 * to the caller's callbacks.
 */
internal class ArchiveProjectConfirmationContent(
    val onDismiss: () -> Unit,
    val onConfirm: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Children sit left-aligned with a fixed vertical gap, inside uniform padding around the
        // panel.
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "确认归档项目",
                style = SmjAppTextStyles.sectionTitle,
                color = SmjAppColors.textPrimary
            )
            Text(
                text = "项目已达到归档条件。归档后仍可查看完整详情和收款记录。",
                style = SmjAppTextStyles.body,
                color = SmjAppColors.textSecondary
            )
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = SmjAppColors.backgroundSubtle
            ) {

            }
            // Both buttons use weight(1f) in this row, so they split the width equally regardless
            // of label length.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                verticalAlignment = Alignment.Top
            ) {
                // The zero vertical content padding lets the label fit inside the fixed
                // touch-target height; the test tag lets UI tests find the cancel button.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f)
                        .height(SmjAppSizes.touchTarget)
                        .testTag("archive_project_cancel"),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    border = BorderStroke(1.dp, SmjAppColors.borderDefault),
                    contentPadding = PaddingValues(
                        horizontal = SmjAppSpacing.space8,
                        vertical = 0.dp
                    )
                ) {
                    Text("取消")
                }
                // Same size, shape and padding as the cancel button, but filled with the primary
                // action colors, so the confirm button stands out as the main choice.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f)
                        .height(SmjAppSizes.touchTarget)
                        .testTag("archive_project_confirm"),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = SmjAppColors.actionPrimary,
                        contentColor = SmjAppColors.textOnPrimary
                    ),
                    contentPadding = PaddingValues(
                        horizontal = SmjAppSpacing.space8,
                        vertical = 0.dp
                    )
                ) {
                    // Only the confirm label is bold, matching its filled style.
                    Text("确认归档", fontWeight = OemFontWeights.bold)
                }
            }
        }
    }
}
