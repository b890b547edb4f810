package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

@Composable
private fun AgreementToggleCluster(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    muted: Boolean,
    error: Boolean,
    needsAgreement: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String,
) {
    Row(
        modifier = Modifier
            .heightIn(min = SmjAppSizes.touchTarget)
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange,
            )
            .semantics(mergeDescendants = false) {
                contentDescription = "同意用户协议和隐私政策"
                // Checked takes precedence, so the "please agree first" hint is only announced
                // while the box is still unchecked.
                stateDescription = when {
                    checked -> "已同意"
                    needsAgreement -> "未同意，请先同意"
                    else -> "未同意"
                }
            }
            .testTag(testTag),
        verticalAlignment = Alignment.Top,
    ) {
        // A touch-target-sized box keeps the row at least that tall even for a one-line label.
        Box(
            modifier = Modifier
                .size(SmjAppSizes.touchTarget)
                .clearAndSetSemantics { },
            contentAlignment = Alignment.TopStart,
        ) {
            // The top padding matches the label's top padding, so the 18dp circle lines up with
            // the first line of text.
            Box(
                modifier = Modifier
                    .padding(top = SmjAppSpacing.space8)
                    .size(18.dp)
                    .clip(RoundedCornerShape(SmjAppRadii.full))
                    .background(
                        if (checked) {
                            SmjAppColors.actionPrimary
                        } else {
                            SmjAppColors.backgroundSurface
                        },
                    )
                    .border(
                        width = SmjAppSizes.borderHairline,
                        color = when {
                            // Checked wins over error, so a checked box never shows the danger
                            // border.
                            checked -> SmjAppColors.actionPrimary
                            error -> SmjAppColors.stateDanger
                            else -> SmjAppColors.borderDefault
                        },
                        shape = RoundedCornerShape(SmjAppRadii.full),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (checked) {
                    // No description, because the checked state is already announced through the
                    // row's state description.
                    Icon(
                        imageVector = SmjAppIcons.check,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = SmjAppColors.textOnPrimary,
                    )
                }
            }
        }
        Text(
            text = label,
            modifier = Modifier
                .heightIn(min = SmjAppSizes.touchTarget)
                .clearAndSetSemantics { }
                .padding(
                    start = SmjAppSpacing.space4,
                    top = SmjAppSpacing.space8,
                ),
            color = when {
                // Error wins over muted.
                error -> SmjAppColors.stateDanger
                muted -> SmjAppColors.textSecondary
                else -> SmjAppColors.textTertiary
            },
            style = SmjAppTextStyles.caption,
        )
    }
}
