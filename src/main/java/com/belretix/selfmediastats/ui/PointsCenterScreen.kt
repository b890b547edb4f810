/*
 * Renders the points center with Jetpack Compose: a balance hero with a weekly check-in card, a
 * daily task list, a store section, a ledger screen with a filter bar and records, a rules bottom
 * sheet, and small shared rows and messages. The composables read a PointsCenterUiState, or one
 * item from it. Apart from the ledger filter and the rules sheet state, they keep no state of
 * their own, and user actions go up through callbacks such as onDailyCheckIn, onClaim,
 * onProductClick and onRefresh. Check-in figures come from the 7-day cycle in
 * state.summary.checkIn. Task codes are matched as plain strings, so "dailyCheckIn" ties the hero
 * button's claim to the task it hides from the list. Ledger times are formatted in the fixed
 * Asia/Shanghai zone.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import com.belretix.selfmediastats.points.POINTS_CENTER_SUPPORTED_TASK_CODES
import com.belretix.selfmediastats.points.PointsTask
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.graphics.vector.ImageVector
import com.belretix.selfmediastats.points.PointsProduct
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.clickable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import com.belretix.selfmediastats.points.PointsLedgerItem
import com.belretix.selfmediastats.points.PointsLedgerMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState

// Balance hero card with the check-in action, followed by the weekly check-in card.
@Composable
internal fun PointsBalanceAndCheckIn(
    state: PointsCenterUiState,
    contentPadding: Dp,
    onOpenLedger: () -> Unit,
    onDailyCheckIn: () -> Unit,
    onClaimPoints: (String) -> Unit,
) {
    // The button kind and the day cells come from pointsHeroAction and
    // pointsCheckInDayPresentations. Every other number on both cards is derived below from
    // state.summary.checkIn.
    val hero = pointsHeroAction(state)
    val days = pointsCheckInDayPresentations(state.summary.checkIn)
    // Position of the current round day inside the 7-day cycle (1..7).
    val checkedInCycleDay = (state.summary.checkIn.roundDay.coerceAtLeast(1) - 1) % 7 + 1
    // Days left until day 7 of the current cycle. For roundDay 10: (10 − 1) % 7 + 1 = 3, so 4 days
    // remain. For roundDay 7 the cycle day is 7 and 0 remain, which switches the caption to the
    // unlocked text. A roundDay of 0 or below is first raised to 1, giving cycle day 1 and 6 days
    // left.
    val checkInRemaining = (7 - checkedInCycleDay).coerceAtLeast(0)
    // Points listed for cycle day 7. If the cycle has no day-7 entry, it falls back to 7.
    val weeklyReward = state.summary.checkIn.cycle.firstOrNull { it.day == 7 }?.points ?: 7
    // Points of the last day cell shown. With no cells this is 0.
    val nextWeeklyReward = days.lastOrNull()?.points ?: 0
    // The caption's bonus is how far the last cell's points exceed the plain day-7 points, floored
    // at 0. A last cell of 12 against a day-7 value of 7 gives 5. A last cell of 7 or less makes
    // the caption promise 0.
    val weeklyBonus = (nextWeeklyReward - weeklyReward).coerceAtLeast(0)
    // Points for the cycle day after the current one, wrapping from 7 back to 1: cycle day 3 looks
    // up day 4, and cycle day 7 looks up day 1. With no matching entry it falls back to 1. The
    // value is only shown in the footer once today's check-in is done.
    val tomorrowPoints = state.summary.checkIn.cycle
        .firstOrNull { it.day == (checkedInCycleDay % 7) + 1 }?.points ?: 1
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = contentPadding),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        horizontalAlignment = Alignment.Start,
    ) {
        // This Surface is transparent and only supplies the fixed 184 dp height and the shape. The
        // gradient is painted by the inner Box, which clips to the same radius so the oversized
        // image is cut at the card's edge.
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
                // The image is 210 × 263 dp, taller than the 184 dp card. wrapContentSize with
                // unbounded = true lets it exceed the Box's constraints, the 20 dp offset pushes
                // it past the right edge, and the parent's clip crops the excess. It is drawn
                // before the text column, so the text sits on top of it.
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
                // The fixed 190 dp width keeps the balance, the caption and both buttons on the
                // left side, away from the image.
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
                    // Bottom alignment puts the small unit text level with the foot of the large
                    // number. The unit's 4 dp bottom padding then lifts it slightly.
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
                    // Pending points are shown apart from the total. The rules text states they do
                    // not count toward the usable balance until claimed.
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
                        // The click lambda is remembered with hero and both callbacks as keys, so
                        // it is rebuilt only when one of them changes. Claim sends the fixed code
                        // "dailyCheckIn" to onClaimPoints. PointsTaskSection drops that same code
                        // from its list, so the check-in reward can only be claimed here. Disabled
                        // does nothing, and hero.enabled also greys the button out.
                        Button(
                            onClick = remember(hero, onDailyCheckIn, onClaimPoints) {
                                {
                                    when (hero.kind) {
                                        PointsHeroActionKind.CheckIn -> onDailyCheckIn()
                                        PointsHeroActionKind.Claim -> onClaimPoints("dailyCheckIn")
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
                            // PointsHeroButtonContent returns a RowScope content block. Invoking
                            // it with this runs that block inside the Button's row.
                            PointsHeroButtonContent(state, hero).invoke(this)
                        }
                        // No enabled flag is set, so the ledger button stays active even when the
                        // check-in button is disabled.
                        TextButton(
                            onClick = onOpenLedger,
                            modifier = Modifier
                                .width(78.dp)
                                .height(40.dp),
                            contentPadding = PaddingValues(horizontal = SmjAppSpacing.space4),
                        ) {
                            PointsLedgerIcon()
                            Spacer(Modifier.width(SmjAppSpacing.space4))
                            Text("记录", style = SmjAppTextStyles.label)
                        }
                    }
                }
            }
        }
        // The weekly card has a fixed 168 dp height. Its two captions, the day row and the footer
        // must fit within it.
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
                // consecutiveDays is shown as given, while the cycle figures above are computed
                // from roundDay. The two numbers are therefore not tied to each other here.
                Text(
                    "已连续签到 ${state.summary.checkIn.consecutiveDays} 天",
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.detailTitle,
                )
                // When checkInRemaining is 0 (cycle day 7), the caption says the weekly reward is
                // unlocked. Otherwise it names the days left and weeklyBonus; cycle day 3 with a
                // bonus of 5 reads "再连续 4 天，加奖 5 积分".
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
                    // SpaceBetween spreads however many cells were produced across the full width.
                    // Each cell is a fixed 40 dp wide.
                    days.forEach { day ->
                        PointsCheckInDayCell(day)
                    }
                }
                // Once today's check-in is done, the footer previews tomorrow's points from the
                // cycle. Before that, it shows todayPoints as reported in the summary.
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

@Composable
private fun PointsCheckInDayCell(
    day: PointsCheckInDayPresentation
) {
    // A single shape serves both the Surface and today's border, so the outline follows the same
    // 14 dp corners.
    val shape = RoundedCornerShape(14.dp)
    // Branch order matters here. A RewardStar cell gets the warning background even when it is
    // today. Paw cells and today's cell share the soft primary background, and everything else
    // uses the subtle background.
    val backgroundColor = when {
        day.mark == PointsCheckInDayMark.RewardStar -> SmjAppColors.stateWarningSoft
        day.mark == PointsCheckInDayMark.Paw || day.isToday -> SmjAppColors.actionPrimarySoft
        else -> SmjAppColors.backgroundSubtle
    }
    // The when lists all three marks without an else. Adding a mark breaks compilation here until
    // it is given a colour.
    val markerColor = when (day.mark) {
        PointsCheckInDayMark.RewardStar -> SmjAppColors.stateWarning
        PointsCheckInDayMark.Paw -> SmjAppColors.actionPrimary
        PointsCheckInDayMark.FutureCircle -> SmjAppColors.textTertiary
    }
    // Only today's cell gets the 2 dp primary border. For other cells, .then(Modifier) adds
    // nothing.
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
            // Each mark draws an 18 dp indicator under the points. Paw shows the paw icon,
            // described as either today's or an earlier check-in. FutureCircle shows an empty
            // outlined circle, and RewardStar shows the star icon.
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

/**
 * Lists the daily tasks as cards under a section title. When filtering leaves nothing, it shows a
 * single placeholder card instead.
 */
@Composable
internal fun PointsTaskSection(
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
        // The placeholder covers two cases: no tasks at all, and only unsupported tasks or the
        // check-in task.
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
            // Each card gets a lambda remembered per task, keyed on onClaim and the task, so a tap
            // sends that task's own code. state.isSubmitting goes to every card, so all claim
            // buttons disable together while a submission runs.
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

// Draws one points task as a card with its icon, title, points and a claim control.
@Composable
private fun PointsTaskCard(
    task: PointsTask,
    isSubmitting: Boolean,
    onClaim: () -> Unit
) {
    // Cards have a fixed 72 dp height, which is why the title is kept to one ellipsized line.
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
                // The icon is chosen from the task code by pointsTaskIcon. It is decorative, so it
                // has no content description.
                Icon(
                    imageVector = pointsTaskIcon(task),
                    contentDescription = null,
                    modifier = Modifier.size(SmjAppSizes.iconDefault),
                    tint = SmjAppColors.actionPrimary,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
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
                    // The coin icon and the points text use the warning colour only while the task
                    // can be claimed now, meaning eligible and not yet claimed. Otherwise both
                    // fall back to grey tones.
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
            // A claimed task shows a static success badge in place of the button, so this card
            // offers no way to claim it again.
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
                // The button is enabled only when the task is eligible and nothing is being
                // submitted. An ineligible task still shows a disabled button, labelled "未完成"
                // instead of "领取".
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

/**
 * Chooses an icon by searching the task code for keywords, ignoring case, and the first matching
 * branch wins. A code containing both "import" and "account" gets accountLink, because the account
 * check comes first. A code with no keyword gets the profile icon, the same as a profile task.
 */
private fun pointsTaskIcon(task: PointsTask): ImageVector = when {
    task.code.contains("profile", ignoreCase = true) -> SmjAppIcons.profile
    task.code.contains("matrix", ignoreCase = true) ||
        task.code.contains("account", ignoreCase = true) -> SmjAppIcons.accountLink
    task.code.contains("import", ignoreCase = true) -> SmjAppIcons.upload
    task.code.contains("deal", ignoreCase = true) ||
        task.code.contains("order", ignoreCase = true) -> SmjAppIcons.list
    task.code.contains("survey", ignoreCase = true) -> SmjAppIcons.help
    task.code.contains("campaign", ignoreCase = true) ||
        task.code.contains("activity", ignoreCase = true) -> SmjAppIcons.notification
    else -> SmjAppIcons.profile
}

/**
 * Store header, the product cards and a fixed notice line. Here, tapping a product only reports it
 * through onProductClick.
 */
@Composable
internal fun PointsStoreSection(
    state: PointsCenterUiState,
    padding: androidx.compose.ui.unit.Dp,
    onProductClick: (PointsProduct) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only products whose id is exactly "pro_30d" are shown. Any other product in the summary is
    // left out of this section.
    val proProducts = state.summary.products.filter { it.id == "pro_30d" }
    Column(
        modifier = modifier.padding(horizontal = padding, vertical = 0.dp),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "积分商城",
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.sectionTitle
            )
            Text(
                text = "兑换记录",
                color = SmjAppColors.textLink,
                fontWeight = OemFontWeights.medium,
                style = SmjAppTextStyles.caption
            )
        }

        if (proProducts.isEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(SmjAppRadii.card),
                color = SmjAppColors.backgroundSurface
            ) {
            }
        } else {
            // The card and its inner button both call onProductClick with this product.
            proProducts.forEach { product ->
                PointsProductCard(
                    product = product,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { onProductClick(product) }
                )
            }
        }

        // This notice line is static text and does not depend on the products shown.
        Text(
            text = "积分不可转让；虚拟权益兑换后不支持退换",
            modifier = Modifier.fillMaxWidth(),
            color = SmjAppColors.textTertiary,
            style = SmjAppTextStyles.micro
        )
    }
}

// Part of the points center screen: the points ledger screen with its filter and list,
// and the balance bar shown above the list.

@Composable
fun PointsLedgerScreen(
    padding: PaddingValues,
    state: PointsCenterUiState,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    // The filter lives in a remembered MutableState so the filter item below can write to it. `var
    // filter by filterState` reads that same state here, so a change recomposes this screen with a
    // new entries list. remember keeps the choice across recompositions, but not across
    // configuration changes or after the screen leaves composition.
    val filterState = remember { mutableStateOf(PointsLedgerFilter.All) }
    var filter by filterState
    // Keyed on Unit, this effect calls onRefresh once when the screen enters composition, not on
    // later recompositions.
    LaunchedEffect(Unit) { onRefresh() }
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().background(PointsBackground).membershipEdgeToEdgePadding(padding)
    ) {
        // Side padding comes from membershipLandingUiSpec, given the measured width in whole dp
        // from BoxWithConstraints. The padding therefore follows the space actually available.
        val edgePadding = membershipLandingUiSpec(maxWidth.value.toInt()).sidePaddingDp.dp
        // Entries with zero points count as income. All three lists keep the order of
        // state.summary.ledger, since nothing here sorts them.
        val entries = when (filter) {
            PointsLedgerFilter.All -> state.summary.ledger
            PointsLedgerFilter.Income -> state.summary.ledger.filter { it.points >= 0 }
            PointsLedgerFilter.Expense -> state.summary.ledger.filter { it.points < 0 }
        }
        // The column is capped at 432 dp and centred, so on wide screens the content stays a
        // narrow strip with background on both sides.
        Column(Modifier.align(Alignment.TopCenter).widthIn(max = 432.dp).fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SmjDetailTopBar(
                title = "积分明细",
                navigationIcon = PointsTopBarBackButton(onBack)
            )
            PointsLedgerBalanceBar(state.summary.balance.total)
            // weight(1f) gives the list whatever height remains below the top bar and the balance
            // bar. The filter and the records are only two items, so the whole record list is
            // composed as one item.
            LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 28.dp)) {
                // PointsLedgerFilterItem receives filterState itself, not its current value. A
                // selection made there therefore updates filter above and refilters entries.
                item { PointsLedgerFilterItem(edgePadding, filterState).invoke(this) }
                item { PointsLedgerRecordsItem(entries, edgePadding).invoke(this) }
            }
        }
    }
}

/**
 * A 48 dp gradient strip under the top bar, showing the total balance in light text.
 */
@Composable
private fun PointsLedgerBalanceBar(total: Int) {
    Box(
        modifier = Modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(PointsNavy, PointsCyan))).height(48.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text("当前可用 $total 积分", modifier = Modifier.padding(horizontal = 20.dp), color = Color(0xFFD8F0FF), fontSize = 12.sp, lineHeight = 16.sp)
    }
}

// Segmented filter bar for the points ledger; the selected choice is
// highlighted and underlined.
@Composable
internal fun PointsLedgerFilterBar(
    filter: PointsLedgerFilter,
    onFilterSelected: (PointsLedgerFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The white rounded background is drawn before the 3 dp padding, so it forms a frame around
    // the choices inside.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One box is drawn per PointsLedgerFilter entry, in declaration order, and weight(1f)
        // gives each an equal share of the width. A tap reports its value even when that value is
        // already selected.
        PointsLedgerFilter.entries.forEach { value ->
            val selected = value == filter
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(11.dp))
                    .clickable { onFilterSelected(value) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = value.label,
                    color = if (selected) PointsPrimary else PointsSecondary,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    fontWeight = if (selected) OemFontWeights.bold else FontWeight.Normal,
                )
                // Only the selected box draws the 2 dp underline, pinned to its bottom centre and
                // at least 24 dp wide.
                if (selected) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .widthIn(min = 24.dp)
                            .height(2.dp)
                            .background(PointsPrimary, CircleShape),
                    )
                }
            }
        }
    }
}

/**
 * Builds a fresh list of static rule text on every call. Its figures (a 28-day cycle, base points
 * of 1 to 7, bonuses of 5/10/15/20, 150 points for 30 days of Pro) are text only and are not
 * computed or checked anywhere in this code. The titles are used as list keys in
 * PointsRulesDialog, so they must stay distinct.
 */
fun pointsRuleSections(): List<PointsRuleSection> = listOf(
    PointsRuleSection(
        title = "签到基础积分",
        items = listOf(
            "每个连续签到周期为 28 天。",
            "每 7 天基础积分按 1 / 2 / 3 / 4 / 5 / 6 / 7 分递增；第 8、15、22 天重新从 1 分起。",
            "当天完成签到后，积分先进入“待领取”，领取后才计入可用余额。",
            "中断签到后，下次从连续第 1 天重新计算；已获得积分不受影响。"
        )
    ),
    PointsRuleSection(
        title = "连续签到奖励",
        items = listOf(
            "连续第 7 / 14 / 21 / 28 天，额外奖励 5 / 10 / 15 / 20 分。",
            "当日合计：第 7 天 12 分、第 14 天 17 分、第 21 天 22 分、第 28 天 27 分。",
            "满 28 天后进入新一轮，基础积分从 1 分重新开始。"
        )
    ),
    PointsRuleSection(
        title = "任务积分",
        items = listOf(
            "新手任务：完善个人信息 +10 分，仅可领取 1 次。",
            "每日任务：签到按当日规则计分；创建有效商单每次 +1 分，每日最多 3 分。",
            "标记“自动发放”的任务完成后直接入账；显示“领取”的任务需手动领取。",
            "未满足条件或已领取的任务不可再次领取。"
        )
    ),
    PointsRuleSection(
        title = "领取与可用余额",
        items = listOf(
            "“待领取”不计入可用余额，不能用于积分兑换。",
            "每日任务按自然日限制领取；一次性任务领取后显示为已完成。",
            "重复点击或网络重试不会重复发放；最终结果以积分明细为准。",
            "领取成功后，余额与积分明细同步更新。"
        )
    ),
    PointsRuleSection(
        title = "积分兑换",
        items = listOf(
            "Pro 会员 30 天：150 分；每 30 天最多兑换 1 次，已有会员兑换后顺延到期日。",
            "余额不足时不可兑换；兑换成功后立即扣除相应积分。",
            "积分不可转让；虚拟权益一经兑换不支持退换。",
            "商品、价格和可兑换状态以积分商城实时展示为准。"
        )
    ),
    PointsRuleSection(
        title = "积分明细与有效期",
        items = listOf(
            "明细按时间倒序展示积分来源、收入或支出、领取方式及变动后余额。",
            "存在有效期的积分会在明细中标注，到期提醒以页面展示为准。",
            "若余额与明细短暂不一致，以刷新后的服务端结果为准。"
        )
    )
)

@Composable
internal fun PointsRulesDialog(onDismiss: () -> Unit) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // With no drag handle, the sheet can still be closed with the scrim, a swipe or the bottom
    // button. Each of these ends in onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = SmjAppRadii.sheet,
            topEnd = SmjAppRadii.sheet
        ),
        containerColor = SmjAppColors.backgroundSurface,
        scrimColor = SmjAppColors.textPrimary.copy(alpha = 0.58f),
        dragHandle = null
    ) {
        // fillMaxHeight(0.91f) limits the content to 91% of the height it is given.
        // navigationBarsPadding keeps the bottom button above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.91f)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .padding(horizontal = SmjAppSpacing.space20),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "积分规则",
                    style = SmjAppTextStyles.pageTitle,
                    color = SmjAppColors.textPrimary
                )
                Text(
                    text = "签到、任务、领取、兑换与明细说明",
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textSecondary
                )
            }
            // weight(1f) gives the rule list the height between the 88 dp header and the bottom
            // button, and the list scrolls within that space.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(color = SmjAppColors.backgroundApp),
                contentPadding = PaddingValues(
                    start = SmjAppSpacing.space20,
                    top = SmjAppSpacing.space16,
                    end = SmjAppSpacing.space20,
                    bottom = SmjAppSpacing.space16
                ),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)
            ) {
                for (section in pointsRuleSections()) {
                    // Section titles serve as item keys, and a LazyColumn throws on duplicate
                    // keys. Two sections must never share a title.
                    item(key = section.title) {
                        pointsRuleSectionCard(section)
                    }
                }
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = SmjAppColors.backgroundSurface
            ) {
                // The "了解" button does the same as any other dismissal and only calls onDismiss.
                smjFullWidthPrimaryButton(
                    text = "了解",
                    onClick = onDismiss
                )
            }
        }
    }
}

/**
 * Ledger times use this fixed UTC+8 zone whatever the device zone is. "Today" and "yesterday"
 * follow that calendar, not the local one.
 */
private val PointsHistoryZone: ZoneId = ZoneId.of("Asia/Shanghai")
private val PointsHistoryTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
/**
 * The pattern has no year, so entries from different years on the same month and day look alike.
 */
private val PointsHistoryDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM.dd HH:mm")

/**
 * One ledger entry in three rows: the description and signed amount, then the mode tag and the
 * balance after the change, then the time label.
 */
@Composable
internal fun PointsRecordRow(item: PointsLedgerItem) {
    // Zero counts as positive, so a zero entry reads "+0" in the primary colour. Negative values
    // already carry their minus sign from toString; -150 shows as "-150" in red.
    val positive = item.points >= 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the description take the leftover width and ellipsize on one line,
            // so the amount on the right is never pushed out.
            Text(
                text = item.description,
                modifier = Modifier.weight(1f),
                color = PointsText,
                fontSize = 13.sp,
                fontWeight = OemFontWeights.bold,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = if (positive) "+${item.points}" else item.points.toString(),
                color = if (positive) PointsPrimary else Color(0xFFDC2626),
                fontSize = 14.sp,
                fontWeight = OemFontWeights.semiBold,
                lineHeight = 18.sp
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            PointsRecordModeTag(item.mode)
            Text(
                text = "余额 ${item.balanceAfter}",
                color = PointsSecondary,
                fontSize = 10.sp
            )
        }
        Text(
            text = pointsRecordTimeLabel(item.createdAt),
            color = PointsSecondary,
            fontSize = 10.sp,
            lineHeight = 14.sp
        )
    }
}

@Composable
private fun PointsRecordModeTag(mode: PointsLedgerMode) {
    // The when covers every PointsLedgerMode without an else. Each mode yields a label, a
    // background and a text colour, unpacked from the Triple.
    val (label, background, color) = when (mode) {
        PointsLedgerMode.Manual -> Triple("手动领取", Color(0xFFE7F0FF), PointsPrimary)
        PointsLedgerMode.Automatic -> Triple("自动到账", Color(0xFFF1F5F9), PointsPrimary)
        PointsLedgerMode.Redemption -> Triple("兑换扣除", Color(0xFFFFE9DA), Color(0xFFF97316))
    }
    Surface(shape = CircleShape, color = background) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = color,
            fontSize = 10.sp,
            fontWeight = OemFontWeights.semiBold,
            lineHeight = 12.sp
        )
    }
}

// Labels today's and yesterday's records relatively, older ones with month and day.
private fun pointsRecordTimeLabel(value: Instant, now: Instant = Instant.now()): String {
    // Both instants are moved into the fixed zone before their calendar dates are compared. With
    // now at 09:00 local, a record from 23:50 the night before reads "昨天 23:50", one from 08:15
    // today reads "今天 08:15", and one two days back reads as month.day and time. A record dated
    // after today also falls through to that last format. now defaults to the current instant and
    // can be passed to compare against another moment.
    val zone = PointsHistoryZone
    val time = value.atZone(zone)
    val current = now.atZone(zone)
    val date = time.toLocalDate()
    val today = current.toLocalDate()
    return when (date) {
        today -> "今天 ${PointsHistoryTimeFormatter.format(time)}"
        today.minusDays(1) -> "昨天 ${PointsHistoryTimeFormatter.format(time)}"
        else -> PointsHistoryDateTimeFormatter.format(time)
    }
}

/**
 * A fixed-height product tile in the primary colour, showing a tag, the title, the description,
 * the price and an exchange button.
 */
@Composable
private fun PointsProductCard(
    product: PointsProduct,
    modifier: Modifier,
    onClick: () -> Unit
) {
    val colors = SmjAppColors
    // Both the whole card and its button are clickable, and both run the same onClick. A tap
    // anywhere on the card acts like pressing the button.
    Card(
        modifier = modifier
            .height(150.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(SmjAppRadii.card),
        colors = CardDefaults.cardColors(containerColor = colors.actionPrimary),
        elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .padding(
                    horizontal = SmjAppSpacing.space20,
                    vertical = SmjAppSpacing.space12
                ),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                shape = RoundedCornerShape(SmjAppRadii.full),
                color = colors.stateWarningSoft
            ) {
                Text(
                    modifier = Modifier.padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space4),
                    text = "积分兑换",
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textOnWarning,
                    fontWeight = OemFontWeights.semiBold
                )
            }
            Text(
                text = product.title,
                style = SmjAppTextStyles.detailTitle,
                color = colors.textOnPrimary,
                fontWeight = OemFontWeights.semiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = product.description,
                style = SmjAppTextStyles.micro,
                color = colors.textOnPrimary.copy(alpha = 0.82f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The weighted Spacer pushes the price row to the bottom of the fixed 150 dp column,
            // however short the texts above are.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "${product.points} 积分",
                    style = SmjAppTextStyles.label,
                    color = colors.textOnPrimary,
                    fontWeight = OemFontWeights.medium
                )
                Button(
                    modifier = Modifier
                        .width(88.dp)
                        .height(40.dp),
                    onClick = onClick,
                    shape = RoundedCornerShape(SmjAppRadii.full),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.backgroundSurface,
                        contentColor = colors.actionPrimary
                    ),
                    contentPadding = PaddingValues(horizontal = SmjAppSpacing.space12)
                ) {
                    Text("兑换")
                }
            }
        }
    }
}

/**
 * A full-width notice box: red-tinted background and text when isError is true, blue background
 * with primary text otherwise.
 */
@Composable
fun PointsMessage(message: String, isError: Boolean, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (isError) Color(0xFFFFEEEE) else Color(0xFFEAF4FF)
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
            color = if (isError) Color(0xFFB42318) else PointsPrimary,
            fontSize = 11.sp
        )
    }
}

// Label on the left, bold value on the right.
@Composable
internal fun RedeemDetailRow(label: String, value: String, valueColor: Color = PointsText) {
    // Top alignment keeps the label level with the first line of the value when the value wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = PointsSecondary, fontSize = 12.sp)
        Text(value, color = valueColor, fontSize = 12.sp, fontWeight = OemFontWeights.bold)
    }
}

/**
 * Passing null clears the selection. Writing state.value recomposes anything that reads this
 * state.
 */
internal fun selectProduct(state: MutableState<PointsProduct?>, product: PointsProduct?) {
    state.value = product
}

/**
 * Writes the chosen filter into the shared state, so any screen reading that state recomposes with
 * the new filter.
 */
internal fun selectLedgerFilter(
    state: MutableState<PointsLedgerFilter>,
    filter: PointsLedgerFilter
) {
    state.value = filter
}

// The small record icon beside the hero's "记录" button.
@Composable
private fun PointsLedgerIcon() {
    // No tint is given, so the Icon uses the current content colour. Inside the hero TextButton it
    // takes that button's content colour.
    Icon(
        imageVector = SmjAppIcons.history,
        contentDescription = null,
        modifier = Modifier.size(SmjAppSizes.iconCompact),
    )
}

// One rule section in the rules sheet: its title over one line per rule.
@Composable
private fun pointsRuleSectionCard(section: PointsRuleSection) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            Text(section.title, style = SmjAppTextStyles.cardTitle, color = SmjAppColors.textPrimary)
            // Each rule line gets a leading "· " and is drawn as its own Text, spaced 8 dp apart.
            section.items.forEach { line ->
                Text("· $line", style = SmjAppTextStyles.body, color = SmjAppColors.textSecondary)
            }
        }
    }
}

// Full-width primary button at the foot of a sheet.
@Composable
private fun smjFullWidthPrimaryButton(text: String, onClick: () -> Unit) {
    // The padding comes before the height and before the Surface's own background, so the 12 dp
    // sits outside the visible button. The rounded button is touchTarget tall, and the slot it
    // occupies is 24 dp taller.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space12)
            .height(SmjAppSizes.touchTarget),
        shape = RoundedCornerShape(SmjAppRadii.full),
        colors = ButtonDefaults.buttonColors(
            containerColor = SmjAppColors.actionPrimary,
            contentColor = SmjAppColors.textOnPrimary,
        ),
    ) {
        Text(text, style = SmjAppTextStyles.label)
    }
}
