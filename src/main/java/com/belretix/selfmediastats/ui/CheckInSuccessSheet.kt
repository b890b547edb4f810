/*
 * Shows a check-in result as a bottom sheet: a title, a subtitle, two figures side by side and one
 * action button. All of its text comes from a CheckInSuccessPresentation. The sheet keeps no state
 * beyond its sheet state, so whatever shows it must stop composing it when onDismiss fires.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * The sheet shown after a successful check-in, drawn from buildCheckInSuccessPresentation. Its
 * action and every dismissal call onDismiss, so the caller owns the visibility.
 */
@Composable
fun CheckInSuccessSheet(
    presentation: CheckInSuccessPresentation,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open fully expanded instead of stopping at a partial
    // height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = SmjAppColors.backgroundSurface,
    ) {
        // navigationBarsPadding keeps the content and button clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(SmjAppSpacing.space20)
                .testTag("check_in_success_sheet"),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text(presentation.title, style = SmjAppTextStyles.pageTitle, color = SmjAppColors.textPrimary)
            Text(presentation.subtitle, style = SmjAppTextStyles.body, color = SmjAppColors.textSecondary)
            // SpaceEvenly spreads the streak and points figures across the full width with equal
            // gaps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                CheckInSuccessFigure(presentation.streakLabel, presentation.streakValue)
                CheckInSuccessFigure(presentation.pointsLabel, presentation.pointsValue)
            }
            // The button only calls onDismiss; its label comes from the presentation.
            Button(
                onClick = onDismiss,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget),
                shape = RoundedCornerShape(SmjAppRadii.full),
                colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
            ) {
                Text(presentation.actionLabel)
            }
        }
    }
}

/**
 * The value is drawn above its label in the primary action colour, so the number stands out over
 * the caption.
 */
@Composable
private fun CheckInSuccessFigure(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = SmjAppTextStyles.detailTitle, color = SmjAppColors.actionPrimary)
        Text(label, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
    }
}
