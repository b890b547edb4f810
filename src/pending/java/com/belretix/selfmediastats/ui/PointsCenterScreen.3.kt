package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.points.PointsTask

// Draws one points task as a card with its icon, title, points and a claim control.
@Composable
private fun PointsTaskCard(
    task: PointsTask,
    isSubmitting: Boolean,
    onClaim: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space12),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(
                        color = SmjAppColors.actionPrimarySoft,
                        shape = RoundedCornerShape(14.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // This icon is decorative because the title beside it carries the meaning, so it
                // is hidden from accessibility.
                Icon(
                    imageVector = pointsTaskIcon(task),
                    contentDescription = null,
                    modifier = Modifier.size(SmjAppSizes.iconDefault),
                    tint = SmjAppColors.actionPrimary,
                )
            }
            // weight(1f) gives the text column whatever width is left after the fixed 44dp icon
            // box and the 78dp control. Long titles are cut off instead of pushing those aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The title is kept to a single ellipsized line so it fits the fixed 72dp card
                // height.
                Text(
                    text = task.title,
                    style = SmjAppTextStyles.body,
                    color = SmjAppColors.textPrimary,
                    fontWeight = OemFontWeights.medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
                ) {
                    Icon(
                        imageVector = SmjAppIcons.points,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (task.eligible && !task.claimed) {
                            SmjAppColors.stateWarning
                        } else {
                            SmjAppColors.textTertiary
                        },
                    )
                    // Points are shown as-is with the unit appended. For example, 10 becomes "10
                    // 积分".
                    Text(
                        text = "${task.points} 积分",
                        style = SmjAppTextStyles.micro,
                        color = if (task.eligible && !task.claimed) {
                            SmjAppColors.stateWarning
                        } else {
                            SmjAppColors.textSecondary
                        },
                    )
                }
            }
            // Claimed takes precedence over eligibility. The badge and the button share the same
            // 78×40 size, so the row keeps its layout when a task flips to claimed.
            if (task.claimed) {
                Surface(
                    modifier = Modifier
                        .width(78.dp)
                        .height(40.dp),
                    shape = RoundedCornerShape(SmjAppRadii.full),
                    color = SmjAppColors.stateSuccessSoft,
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        // This check mark is decorative, since the "已领取" label conveys the state.
                        Icon(
                            imageVector = SmjAppIcons.check,
                            contentDescription = null,
                            tint = SmjAppColors.stateSuccess,
                            modifier = Modifier.size(12.dp),
                        )
                        Text(
                            text = "已领取",
                            style = SmjAppTextStyles.micro,
                            color = SmjAppColors.stateSuccess,
                            fontWeight = OemFontWeights.medium,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            } else {
                // Only unclaimed tasks reach this button. It is enabled only for an eligible task
                // with no claim in flight, so a second tap cannot fire onClaim while a submission
                // is pending.
                Button(
                    onClick = onClaim,
                    modifier = Modifier
                        .width(78.dp)
                        .height(40.dp),
                    enabled = task.eligible && !isSubmitting,
                    shape = RoundedCornerShape(SmjAppRadii.full),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = SmjAppColors.actionPrimary,
                        contentColor = SmjAppColors.textOnPrimary,
                        disabledContainerColor = SmjAppColors.backgroundSubtle,
                        disabledContentColor = SmjAppColors.textSecondary,
                    ),
                    contentPadding = PaddingValues(horizontal = SmjAppSpacing.space8),
                ) {
                    // While submitting, an eligible task keeps the "领取" label and is only
                    // disabled. "未完成" appears only when the task is not eligible.
                    Text(
                        text = if (task.eligible) "领取" else "未完成",
                        style = SmjAppTextStyles.micro,
                        fontWeight = OemFontWeights.medium,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
