package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.R
import com.belretix.selfmediastats.points.PointsCenterUiState

// Balance hero card with the check-in action, followed by the weekly check-in card.
@Composable
internal fun PointsBalanceAndCheckIn(
    state: PointsCenterUiState,
    contentPadding: Dp,
    onOpenLedger: () -> Unit,
    onDailyCheckIn: () -> Unit,
    onClaimPoints: (String) -> Unit,
) {
    val hero = pointsHeroAction(state)
    val days = pointsCheckInDayPresentations(state.summary.checkIn)
    // Position of the current round day inside the 7-day cycle (1..7).
    val checkedInCycleDay = (state.summary.checkIn.roundDay.coerceAtLeast(1) - 1) % 7 + 1
    // Always 0..6 here, so 0 means the seventh day of the cycle has been reached. Example: cycle
    // day 2 leaves 5.
    val checkInRemaining = (7 - checkedInCycleDay).coerceAtLeast(0)
    // Falls back to 7 points when the cycle has no day-7 entry.
    val weeklyReward = state.summary.checkIn.cycle.firstOrNull { it.day == 7 }?.points ?: 7
    // Takes the last presented day, or 0 when there are none, which makes the bonus 0.
    val nextWeeklyReward = days.lastOrNull()?.points ?: 0
    // Shown as the extra reward and never negative. Example: a last-day value of 15 against a
    // day-7 reward of 7 gives 8.
    val weeklyBonus = (nextWeeklyReward - weeklyReward).coerceAtLeast(0)
    // The day after 7 wraps to 1. Example: cycle day 7 looks up day 1, cycle day 3 looks up day 4.
    // Falls back to 1 point when that day is missing.
    val tomorrowPoints = state.summary.checkIn.cycle
        .firstOrNull { it.day == (checkedInCycleDay % 7) + 1 }?.points ?: 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = contentPadding),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        horizontalAlignment = Alignment.Start,
    ) {
        // Transparent so that only the Box gradient below shows through the rounded shape.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(184.dp),
            shape = RoundedCornerShape(SmjAppRadii.hero),
            color = Color.Transparent,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(SmjAppRadii.hero))
                    .background(
                        Brush.horizontalGradient(
                            0.00f to SmjAppColors.actionPrimarySoft,
                            0.58f to SmjAppColors.backgroundSurface,
                            1.00f to SmjAppColors.stateWarningSoft,
                        ),
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The image is declared before the text column, so the text draws on top of it.
                // Its 263dp height is taller than the 184dp card. Unbounded wrapContentSize lets
                // it keep that size, and the 20dp offset pushes it past the right edge. The Box
                // clip trims whatever overflows.
                Image(
                    painter = painterResource(R.drawable.points_center_cat_coin_image2),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 20.dp)
                        .wrapContentSize(align = Alignment.TopStart, unbounded = true)
                        .requiredSize(width = 210.dp, height = 263.dp),
                    contentDescription = "拿着积分钱币的芝麻猫",
                    contentScale = ContentScale.Fit,
                )
                // The fixed 190dp width keeps the balance text clear of the image on the right.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = SmjAppSpacing.space20, top = 18.dp)
                        .width(190.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "当前积分",
                        color = SmjAppColors.textSecondary,
                        style = SmjAppTextStyles.label,
                    )
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            state.summary.balance.total.toString(),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.metricXL,
                        )
                        Spacer(Modifier.width(SmjAppSpacing.space8))
                        Text(
                            "积分",
                            modifier = Modifier.padding(bottom = SmjAppSpacing.space4),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.detailTitle,
                        )
                    }
                    Text(
                        "待领取 ${state.claimablePoints} 积分",
                        color = SmjAppColors.textSecondary,
                        style = SmjAppTextStyles.caption,
                    )
                    Spacer(Modifier.height(SmjAppSpacing.space8))
                    Row(
                        modifier = Modifier.height(40.dp),
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Button(
                            onClick = remember(hero, onDailyCheckIn, onClaimPoints) {
                                {
                                    when (hero.kind) {
                                        PointsHeroActionKind.CheckIn -> onDailyCheckIn()
                                        // Claims the points under the "dailyCheckIn" key instead
                                        // of checking in again.
                                        PointsHeroActionKind.Claim -> onClaimPoints("dailyCheckIn")
                                        // Does nothing even if the button is enabled. Whether it
                                        // can be pressed depends only on hero.enabled.
                                        PointsHeroActionKind.Disabled -> Unit
                                    }
                                }
                            },
                            modifier = Modifier
                                .width(108.dp)
                                .height(40.dp),
                            enabled = hero.enabled,
                            shape = RoundedCornerShape(SmjAppRadii.full),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = SmjAppColors.actionPrimary,
                                contentColor = SmjAppColors.textOnPrimary,
                                disabledContainerColor = SmjAppColors.actionDisabled,
                                disabledContentColor = SmjAppColors.textOnPrimary,
                            ),
                            contentPadding = PaddingValues(horizontal = SmjAppSpacing.space8),
                        ) {
                            PointsHeroLabel(state, hero)
                        }
                        TextButton(
                            onClick = onOpenLedger,
                            modifier = Modifier
                                .width(78.dp)
                                .height(40.dp),
                            contentPadding = PaddingValues(horizontal = SmjAppSpacing.space4),
                        ) {
                            PointsLedgeIcon()
                            Spacer(Modifier.width(SmjAppSpacing.space4))
                            Text("记录", style = SmjAppTextStyles.label)
                        }
                    }
                }
            }
        }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(168.dp),
            shape = RoundedCornerShape(SmjAppRadii.card),
            color = SmjAppColors.backgroundSurface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "已连续签到 ${state.summary.checkIn.consecutiveDays} 天",
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.detailTitle,
                )
                Text(
                    if (checkInRemaining == 0) {
                        "本周连续签到奖励已解锁"
                    } else {
                        "再连续 $checkInRemaining 天，加奖 $weeklyBonus 积分"
                    },
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
                Spacer(Modifier.height(SmjAppSpacing.space4))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    days.forEach { day ->
                        PointsCheckInDayCell(day)
                    }
                }
                // Once today's check-in is done, the next cycle day's points are shown. Before
                // that, the server-provided todayPoints are shown.
                Text(
                    if (state.summary.checkIn.checkedInToday) {
                        "今日已签到，明日继续可得 +$tomorrowPoints 积分"
                    } else {
                        "今日签到可得 +${state.summary.checkIn.todayPoints} 积分"
                    },
                    modifier = Modifier.fillMaxWidth(),
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.micro,
                )
            }
        }
    }
}
