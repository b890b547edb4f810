/*
 * Renders the action area of a project editor from the state handed to its constructor, which
 * Content reads when it composes. In the inline detail presentation it shows a cancel button wired
 * to onDismiss beside a done button; any other presentation gets a single full-width confirm
 * button. Every submit button passes the same field states, labels, preview, onSave and
 * validationMessage to submit, so any change to that call must be made in both branches.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.TemplateLabels

/**
 * The MutableState fields are shared with the caller, so submit reads whatever values the editor
 * fields hold at click time; project is used only to pick the confirm label.
 */
class ProjectEditorScreenContent(
    private val presentation: ProjectEditorPresentation,
    private val canEdit: Boolean,
    private val counterparty: MutableState<String>,
    private val labels: TemplateLabels,
    private val projectName: MutableState<String>,
    private val amount: MutableState<String>,
    private val rebatePercent: MutableState<String>,
    private val commissionPercent: MutableState<String>,
    private val otherCost: MutableState<String>,
    private val generalCostMode: MutableState<CostMode>,
    private val generalCostValue: MutableState<String>,
    private val onSave: (Deal) -> Unit,
    private val preview: Deal,
    private val onDismiss: () -> Unit,
    private val validationMessage: MutableState<String?>,
    private val project: Deal
) {
    @Composable
    fun Content() {
        // Only InlineDetail gets the two-button row; every other presentation value falls through
        // to the single-button else branch.
        if (presentation == ProjectEditorPresentation.InlineDetail) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SmjAppSpacing.space20, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel sets no enabled flag, so it stays clickable even when canEdit is false
                // and editing is blocked.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.height(SmjAppSizes.touchTarget),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                ) {
                    Text(
                        "取消",
                        color = SmjAppColors.textSecondary.copy(alpha = 0.45f),
                        fontWeight = OemFontWeights.bold,
                    )
                }
                // weight(1f) gives this button all row width left over after the cancel button
                // takes its own width; enabled follows canEdit.
                Button(
                    onClick = {
                        submit(canEdit, labels, onSave, preview, counterparty, projectName, amount, rebatePercent, commissionPercent, otherCost, generalCostMode, generalCostValue, validationMessage)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(SmjAppSizes.touchTarget),
                    enabled = canEdit,
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
                ) {
                    Text("完成", fontWeight = OemFontWeights.bold)
                }
            }
        } else {
            // This full-width variant uses literal sizes and unifiedAppPrimary instead of the
            // shared spacing, size and radius tokens used above.
            Button(
                onClick = {
                    submit(canEdit, labels, onSave, preview, counterparty, projectName, amount, rebatePercent, commissionPercent, otherCost, generalCostMode, generalCostValue, validationMessage)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 14.dp)
                    .height(54.dp),
                enabled = canEdit,
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = unifiedAppPrimary),
            ) {
                // A project whose id is 0L shows the confirm-add label; any other id shows the
                // save-changes label.
                Text(if (project.id == 0L) "确认添加商单" else "保存修改", fontWeight = OemFontWeights.bold)
            }
        }
    }
}
