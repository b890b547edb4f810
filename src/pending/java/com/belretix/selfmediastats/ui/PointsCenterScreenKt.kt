package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsCheckIn
import com.belretix.selfmediastats.points.PointsCheckInCycleDay
import com.belretix.selfmediastats.points.PointsProduct
import com.belretix.selfmediastats.points.PointsTask
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal enum class PointsCheckInDayMark(
) {
    FutureCircle,
    CompletedCircle,
    Paw,
    RewardStar
}

internal data class PointsCheckInDayPresentation(
    val day: Int,
    val points: Int,
    val mark: PointsCheckInDayMark,
    val current: Boolean
) {
}

internal enum class PointsHeroActionKind {
    Disabled,
    CheckIn,
    Claim
}

internal data class PointsHeroActionPresentation(
    val label: String,
    val kind: PointsHeroActionKind,
    val enabled: Boolean
) {
}

private val PointsPrimary = Color(0xFF0068D9)

private val PointsNavy = Color(0xFF053DA3)

private val PointsCyan = Color(0xFF1AA8E0)

internal val PointsText = Color(0xFF0B162D)

private val PointsSecondary = Color(0xFF61708A)

private val PointsBackground = Color(0xFFF3F6FB)

private val PointsCoral = Color(0xFFE85F55)

private val PointsGold = Color(0xFFEFA93A)

/**
 * History times use this fixed zone regardless of the device zone.
 */
private val PointsHistoryZone = ZoneId.of("Asia/Shanghai")

private val PointsHistoryTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

private val PointsHistoryDateTimeFormatter = DateTimeFormatter.ofPattern("MM.dd HH:mm")

internal fun pointsCheckInDayPresentations(checkIn: PointsCheckIn): List<PointsCheckInDayPresentation> {
    // Maps the round day onto a week slot 1..7, with zero or negative treated as 1. For example,
    // roundDay 10 gives ((10-1)%7)+1 = 3.
    val currentDay = ((checkIn.roundDay.coerceAtLeast(1) - 1) % 7) + 1
    // The last day of the current week within the four-week round carries the milestone bonus
    val roundRangeStart = ((checkIn.roundDay.coerceIn(1, 28) - 1) / 7) * 7 + 1
    // roundDay is clamped to 1..28 first. For example, roundDay 10 gives a start of 8 and a
    // rewardDay of 14, and roundDay 40 gives a start of 22 and a rewardDay of 28.
    val rewardDay = roundRangeStart + 6
    // With no milestone on rewardDay, day 7 shows only its base points.
    val rewardBonus = checkIn.milestones.firstOrNull { it.day == rewardDay }?.points ?: 0
    // Always yields seven entries in day order. Missing days default to points equal to the day
    // number, and with duplicates the first match wins.
    val cycleDays = (1..7).map { day ->
        checkIn.cycle.firstOrNull { it.day == day }
            ?: PointsCheckInCycleDay(day = day, points = day)
    }

    return cycleDays.map { item ->
        val isCompleted = item.day < currentDay || (checkIn.checkedInToday && item.day == currentDay)
        val isCurrent = item.day == currentDay
        PointsCheckInDayPresentation(
            day = item.day,
            points = if (item.day == 7) item.points + rewardBonus else item.points,
            mark = when {
                // Checked before completion, so day 7 keeps the star even once done.
                item.day == 7 -> PointsCheckInDayMark.RewardStar
                isCompleted -> PointsCheckInDayMark.Paw
                else -> PointsCheckInDayMark.FutureCircle
            },
            current = isCurrent
        )
    }
}

internal fun pointsHeroAction(state: PointsCenterUiState): PointsHeroActionPresentation {
    val dailyTask = state.summary.tasks.firstOrNull { it.code == "dailyCheckIn" }
    // False when no dailyCheckIn task exists.
    val canClaimDailyPoints = dailyTask?.let { it.eligible && !it.claimed } == true
    // An unchecked-in day takes priority over a claimable daily task.
    val action = when {
        !state.summary.checkIn.checkedInToday ->
            PointsHeroActionPresentation("立即签到", PointsHeroActionKind.CheckIn, true)

        canClaimDailyPoints ->
            PointsHeroActionPresentation("领取 +${dailyTask?.points ?: 0}", PointsHeroActionKind.Claim, true)

        else ->
            PointsHeroActionPresentation("已签到", PointsHeroActionKind.Disabled, false)
    }
    // Submitting disables the button but keeps its label and kind.
    return action.copy(enabled = action.enabled && !state.isSubmitting)
}

@Composable
fun PointsCenterScreen(
    padding: PaddingValues,
    state: PointsCenterUiState,
    onRefresh: () -> Unit,
    onDailyCheckIn: () -> Unit,
    onClaimTask: (String) -> Unit,
    onRedeemProduct: (String) -> Unit,
    onOpenLedger: () -> Unit,
    onBack: () -> Unit
) {
    var redeemProduct by remember { mutableStateOf<PointsProduct?>(null) }
    var showPointsRules by remember { mutableStateOf(false) }

    // Keyed on Unit, so it refreshes once on entering composition, not on recomposition.
    LaunchedEffect(Unit) {
        onRefresh()
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .membershipEdgeToEdgePadding(padding)
    ) {
        val metrics = PointsCenterMetrics(
            screenHeight = maxHeight,
            isWide = maxWidth >= 840.dp
        )
        PointsCenterScreenContent(
            state = state,
            metrics = metrics,
            onDailyCheckIn = onDailyCheckIn,
            onClaimTask = onClaimTask,
            onOpenLedger = onOpenLedger,
            onRedeemProduct = { redeemProduct = it },
            onShowRules = { showPointsRules = true },
            onBack = onBack
        )
    }

    redeemProduct?.let { product ->
        PointsRedeemDialog(
            product = product,
            balance = state.summary.balance.total,
            isSubmitting = state.isSubmitting,
            onDismiss = { redeemProduct = null },
            onConfirm = {
                redeemProduct = null
                onRedeemProduct(product.id)
            }
        )
    }

    if (showPointsRules) {
        PointsRulesDialog(onDismiss = { showPointsRules = false })
    }
}

private enum class PointsCenterCompactMode {
    Original,
    Tight,
    Dense
}

private data class PointsCenterMetrics(
    val screenHeight: Dp,
    val isWide: Boolean
) {
}

private data class PointsTaskPresentation(
    val task: PointsTask,
    val action: PointsRuleAction,
    val highlight: Boolean
) {
}

private data class PointsActionPresentation(
    val product: PointsProduct,
    val affordable: Boolean,
    val action: PointsRuleAction
) {
}

private data class PointsHistoryFilter(
    val label: String,
    val category: String? = null,
    val inOnly: Boolean? = null,
    val outOnly: Boolean = false
) {
}

private data class PointsHistoryDateRange(
    val start: LocalDate? = null,
    val end: LocalDate? = null
) {
    val isEmpty: Boolean
        get() = start == null && end == null

    /**
     * Null only when both ends are unset, matching isEmpty.
     */
    val label: String?
        get() = when {
            start != null && end != null -> "${start.format(PointsHistoryDateLabelFormatter)}-${end.format(PointsHistoryDateLabelFormatter)}"
            start != null -> "${start.format(PointsHistoryDateLabelFormatter)}起"
            end != null -> "至${end.format(PointsHistoryDateLabelFormatter)}"
            else -> null
        }
}

private data class PointsHistoryPresentation(
    val iconText: String,
    val color: Color,
    val dateText: String?,
    val timeText: String,
    val summary: String,
    val amountText: String
) {
}
