/*
 * A modal bottom sheet lets the user pick one value of generic type T from labelled options, with
 * an optional manage action, a cancel button and an optional hint below. The public composable
 * stacks a header, the option card, the manage entry, the cancel button and the hint in one
 * column, and private helpers draw the rows and labels. Choosing a row, tapping manage, tapping
 * cancel and dismissing the sheet all call onDismiss, and the sheet stays on screen until the
 * caller stops composing it. An option counts as selected when its value equals selectedValue.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon

@Composable
fun <T> ProjectSelectionBottomSheet(
    title: String,
    subtitle: String,
    options: List<ProjectSelectionOption<T>>,
    selectedValue: T?,
    testTag: String,
    onSelected: (T) -> Unit,
    onDismiss: () -> Unit,
    manageLabel: String? = null,
    onManage: (() -> Unit)? = null,
    sourceHint: String? = null,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-expanded
    // stop.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
    )

    // The test tag on the sheet lets UI tests find it, and the half-transparent black scrim dims
    // the screen behind it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag(testTag),
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = SmjAppRadii.sheet,
            topEnd = SmjAppRadii.sheet,
        ),
        containerColor = SmjAppColors.backgroundSurface,
        scrimColor = Color.Black.copy(alpha = 0.5f),
    ) {
        // navigationBarsPadding keeps the cancel button and hint above the system navigation bar,
        // and spacedBy puts a fixed gap between each block below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = SmjAppSpacing.space20)
                .padding(bottom = SmjAppSpacing.space24),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.sectionTitle,
                )
                Text(
                    text = subtitle,
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
            }

            // The card-shaped Surface clips the option rows to rounded corners.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.card),
                color = SmjAppColors.backgroundSurface,
            ) {
                ProjectSelectionOptions(
                    options = options,
                    selectedValue = selectedValue,
                    onSelected = onSelected,
                    onDismiss = onDismiss,
                )
            }

            // The manage entry appears only when both the label and the callback are given; if
            // either is null, nothing is drawn.
            if (manageLabel != null && onManage != null) {
                // onDismiss runs before onManage, so the sheet is asked to close before the manage
                // action starts.
                Surface(
                    onClick = {
                        onDismiss()
                        onManage()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SmjAppSizes.touchTarget),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    color = SmjAppColors.actionPrimarySoft,
                ) {
                    ManageLabel(label = manageLabel)
                }

            }

            // Cancel only dismisses and never calls onSelected, so the current selection is left
            // as it was.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget),
                shape = RoundedCornerShape(SmjAppRadii.control),
                border = androidx.compose.foundation.BorderStroke(
                    width = 1.dp,
                    color = SmjAppColors.borderDefault,
                ),
                contentPadding = PaddingValues(horizontal = SmjAppSpacing.space16),
            ) {
                CancelLabel()
            }

            // The hint is optional and is drawn centred under the cancel button.
            if (sourceHint != null) {
                Text(
                    text = sourceHint,
                    modifier = Modifier.fillMaxWidth(),
                    color = SmjAppColors.textTertiary,
                    style = SmjAppTextStyles.caption,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** One row per option; picking a row hands its value on and closes the sheet. */
@Composable
private fun <T> ProjectSelectionOptions(
    options: List<ProjectSelectionOption<T>>,
    selectedValue: T?,
    onSelected: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    Column {
        // Rows appear in list order; an empty list leaves an empty card with nothing to tap.
        options.forEach { option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget)
                    .clickable {
                        // onSelected is reported before the sheet closes, and it fires even when
                        // the tapped value is already the selected one.
                        onSelected(option.value)
                        onDismiss()
                    }
                    .testTag(option.testTag)
                    .padding(horizontal = SmjAppSpacing.space16),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the label take all remaining width, which pushes the check icon
                // to the row's end.
                Text(
                    text = option.label,
                    modifier = Modifier.weight(1f),
                    color = if (option.value == selectedValue) SmjAppColors.actionPrimary else SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.body,
                )
                // Equality decides the mark: a null selectedValue marks no row unless an option's
                // value is itself null, and options that share an equal value are all marked
                // together.
                if (option.value == selectedValue) {
                    Icon(SmjAppIcons.check, contentDescription = "已选择", tint = SmjAppColors.actionPrimary)
                }
            }
        }
    }
}

@Composable
private fun ManageLabel(label: String) {
    // The 16 horizontal padding matches the inset of the option rows, so the labels line up.
    Row(
        modifier = Modifier.padding(horizontal = SmjAppSpacing.space16),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, color = SmjAppColors.actionPrimary, style = SmjAppTextStyles.body)
    }
}

/**
 * The RowScope receiver means this label can only be called from Row-scoped content, such as the
 * OutlinedButton content lambda above.
 */
@Composable
private fun RowScope.CancelLabel() {
    Text(text = "取消", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.body)
}
