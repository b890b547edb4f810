package com.belretix.selfmediastats.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.R
import com.belretix.selfmediastats.points.POINTS_CENTER_SUPPORTED_TASK_CODES
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsTask

@Composable
private fun PointsCheckInDayCell(
    day: PointsCheckInDayPresentation
) {
    val shape = RoundedCornerShape(14.dp)
    // Order matters: a reward day keeps the warning tint even when it is today; only Paw days and
    // today fall through to the primary tint.
    val backgroundColor = when {
        day.mark == PointsCheckInDayMark.RewardStar -> SmjAppColors.stateWarningSoft
        day.mark == PointsCheckInDayMark.Paw || day.isToday -> SmjAppColors.actionPrimarySoft
        else -> SmjAppColors.backgroundSubtle
    }
    // This when has no else branch, so a new PointsCheckInDayMark value fails to compile until it
    // is handled here and in the icon switch below.
    val markerColor = when (day.mark) {
        PointsCheckInDayMark.RewardStar -> SmjAppColors.stateWarning
        PointsCheckInDayMark.Paw -> SmjAppColors.actionPrimary
        PointsCheckInDayMark.FutureCircle -> SmjAppColors.textTertiary
    }
    Surface(
        modifier = Modifier
            .width(40.dp)
            .height(50.dp)
            .then(
                if (day.isToday) {
                    Modifier.border(2.dp, SmjAppColors.actionPrimary, shape)
                } else {
                    Modifier
                }
            ),
        shape = shape,
        color = backgroundColor
    ) {
        // SpaceBetween with 5dp vertical padding keeps the points at the top and the marker at the
        // bottom of the fixed 50dp cell.
        Column(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "+${day.points}",
                color = markerColor,
                fontWeight = OemFontWeights.medium,
                style = SmjAppTextStyles.micro
            )
            when (day.mark) {
                PointsCheckInDayMark.Paw -> {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_points_paw),
                        contentDescription = if (day.isToday) "今日已签到猫爪" else "已签到猫爪",
                        modifier = Modifier.size(18.dp),
                        tint = SmjAppColors.actionPrimary
                    )
                }

                PointsCheckInDayMark.FutureCircle -> {
                    // Empty outline at the same 18dp size as the icons, so every cell's marker
                    // lines up.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .border(1.dp, SmjAppColors.textTertiary, CircleShape)
                    )
                }

                PointsCheckInDayMark.RewardStar -> {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_points_reward_star),
                        contentDescription = "连续签到奖励",
                        modifier = Modifier.size(18.dp),
                        tint = SmjAppColors.stateWarning
                    )
                }
            }
        }
    }
}

@Composable
private fun PointsTaskSection(
    state: PointsCenterUiState,
    horizontalPadding: Dp,
    onClaim: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The daily check-in is shown separately, so it is left out of the task list.
    val tasks = state.summary.tasks.filter { task ->
        task.code in POINTS_CENTER_SUPPORTED_TASK_CODES && task.code != "dailyCheckIn"
    }
    Column(
        modifier = modifier.padding(horizontal = horizontalPadding),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "每日任务",
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.sectionTitle
        )
        // Also reached when every task was the check-in or had an unsupported code.
        if (tasks.isEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.card),
                color = SmjAppColors.backgroundSurface
            ) {
                Box(modifier = Modifier.padding(SmjAppSpacing.space18)) {
                    Text(
                        text = "暂无可处理任务",
                        color = SmjAppColors.textMuted,
                        style = SmjAppTextStyles.body
                    )
                }
            }
        } else {
            tasks.forEach { task ->
                val onClaimTask = remember(onClaim, task) { { onClaim(task.code) } }
                PointsTaskCard(
                    task = task,
                    isSubmitting = state.isSubmitting,
                    onClaim = onClaimTask
                )
            }
        }
    }
}
