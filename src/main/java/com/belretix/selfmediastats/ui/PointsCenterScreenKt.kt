/*
 * Builds the points center screen: it turns the check-in summary into a seven-day strip, picks the
 * label and state of the main action button, and shows the ledger list and a redeem confirmation
 * dialog. The two `internal` functions are pure mappers from `PointsCenterUiState` and
 * `PointsCheckIn` to presentation models, so the rules they encode can be changed without touching
 * layout. `PointsCenterScreen` owns two pieces of UI state, the product waiting for redemption and
 * whether the rules dialog is open. It hands both as `MutableState` objects to the box content,
 * which can open the dialogs by setting them. The screen only shows data and forwards user intents
 * through its callbacks; `isSubmitting` from the state disables actions while a request runs.
 */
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.points.PointsLedgerItem
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton

/**
 * Shared palette for the points screens; these values are `internal`, so other files in this
 * module can use them as well.
 */
internal val PointsPrimary = Color(0xFF0068D9)

internal val PointsNavy = Color(0xFF053DA3)

internal val PointsCyan = Color(0xFF1AA8E0)

internal val PointsText = Color(0xFF0B162D)

internal val PointsSecondary = Color(0xFF61708A)

internal val PointsBackground = Color(0xFFF3F6FB)

internal val PointsCoral = Color(0xFFE85F55)

internal val PointsGold = Color(0xFFEFA93A)

internal fun pointsCheckInDayPresentations(checkIn: PointsCheckIn): List<PointsCheckInDayPresentation> {
    // Maps the running round day onto a 1..7 position within its week; values below 1 are treated
    // as 1. For example, roundDay 10 gives (9 % 7) + 1 = 3, and roundDay 0 gives 1.
    val currentDay = ((checkIn.roundDay.coerceAtLeast(1) - 1) % 7) + 1
    // The last day of the current week within the four-week round carries the milestone bonus
    val roundRangeStart = ((checkIn.roundDay.coerceIn(1, 28) - 1) / 7) * 7 + 1
    val rewardDay = roundRangeStart + 6
    // A missing milestone for the reward day adds no bonus. If several milestones share that day,
    // only the first counts.
    val rewardBonus = checkIn.milestones.firstOrNull { it.day == rewardDay }?.points ?: 0
    // Always yields exactly days 1..7 in order, even if the server cycle is short, unordered or
    // has duplicates. A missing day falls back to points equal to its day number, and for
    // duplicates the first entry wins.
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
                item.day == 7 -> PointsCheckInDayMark.RewardStar
                isCompleted -> PointsCheckInDayMark.Paw
                else -> PointsCheckInDayMark.FutureCircle
            },
            isToday = isCurrent
        )
    }
}

/**
 * Chooses the hero button from the summary. Not yet checked in comes first, then a daily-check-in
 * task that is eligible and unclaimed, then a disabled "already checked in" state.
 */
internal fun pointsHeroAction(state: PointsCenterUiState): PointsHeroActionPresentation {
    val dailyTask = state.summary.tasks.firstOrNull { it.code == "dailyCheckIn" }
    // A missing `dailyCheckIn` task compares as null, not true, so claiming is then not offered.
    val canClaimDailyPoints = dailyTask?.let { it.eligible && !it.claimed } == true
    val action = when {
        !state.summary.checkIn.checkedInToday ->
            PointsHeroActionPresentation("立即签到", PointsHeroActionKind.CheckIn, true)

        canClaimDailyPoints ->
            PointsHeroActionPresentation("领取 +${dailyTask?.points ?: 0}", PointsHeroActionKind.Claim, true)

        else ->
            PointsHeroActionPresentation("已签到", PointsHeroActionKind.Disabled, false)
    }
    // Any action, including check-in and claim, is disabled while a submission is in flight, so
    // repeat taps cannot send a second request.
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
    // The `MutableState` holders are kept as values, not just delegated, so they can be passed
    // into the box content. The content writes to them to open the redeem and rules dialogs that
    // this function draws.
    val redeemProductState = remember { mutableStateOf<PointsProduct?>(null) }
    var redeemProduct by redeemProductState
    val showPointsRulesState = remember { mutableStateOf(false) }
    var showPointsRules by showPointsRulesState

    // The `Unit` key runs the refresh once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        onRefresh()
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .membershipEdgeToEdgePadding(padding)
    ) {
        // The returned content is invoked with this `BoxWithConstraints` scope as its receiver.
        // `onRedeemProduct` is not passed here: products reach redemption only through
        // `pendingProduct` and the dialog below.
        PointsCenterBoxContent(
            state = state,
            onOpenLedger = onOpenLedger,
            onDailyCheckIn = onDailyCheckIn,
            onClaimTask = onClaimTask,
            onBack = onBack,
            showRules = showPointsRulesState,
            pendingProduct = redeemProductState
        ).invoke(this)
    }

    // The dialog shows while a product is pending. The balance and `isSubmitting` are read from
    // the current state on each recomposition.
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

    // The rules dialog closes only by setting the flag back to false from its own dismiss.
    if (showPointsRules) {
        PointsRulesDialog(onDismiss = { showPointsRules = false })
    }
}

// The points records section: an optional header, the card listing each
// ledger entry, and a footer note.
@Composable
internal fun PointsRecordsSection(
    records: List<PointsLedgerItem>,
    horizontalPadding: Dp,
    showHeader: Boolean = true,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(horizontal = horizontalPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // `showHeader` lets a caller that draws its own title reuse only the card and footer.
        if (showHeader) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "积分记录",
                    color = PointsText,
                    fontSize = 17.sp,
                    lineHeight = 21.sp,
                    fontWeight = OemFontWeights.bold
                )
                // The count reflects the list passed in, whatever its length, e.g. "最近 5 条" for
                // five entries.
                Text(
                    text = if (records.isEmpty()) "暂无记录" else "最近 ${records.size} 条",
                    color = PointsSecondary,
                    fontSize = 10.sp,
                )
            }
        }

        Card(
            colors = CardDefaults.cardColors(containerColor = Color.White),
            shape = RoundedCornerShape(24.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // An empty list shows a single centered placeholder instead of rows, and the footer
            // below is skipped.
            if (records.isEmpty()) {
                Text(
                    "还没有积分变动",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 34.dp),
                    color = PointsSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            } else {
                Column(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    records.forEachIndexed { index, item ->
                        PointsRecordRow(item)
                        // Dividers go only between rows, so n records get n − 1 dividers and none
                        // after the last.
                        if (index < records.lastIndex) {
                            HorizontalDivider(color = Color(0xFFDDE7F5))
                        }
                    }
                }
            }
        }

        // The footer note about ordering appears only when there are entries to describe; the list
        // is shown in the order given, not sorted here.
        if (records.isNotEmpty()) {
            Text(
                "记录按时间倒序；每笔展示领取后的积分变动与余额。",
                modifier = Modifier.fillMaxWidth(),
                color = PointsSecondary,
                fontSize = 9.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp
            )
        }
    }
}

@Composable
private fun PointsRedeemDialog(
    product: PointsProduct,
    balance: Int,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The preview balance is floored at zero. For example, a balance of 50 against an 80-point
    // product shows 0, not −30; the confirm button is disabled in that case anyway.
    val balanceAfter = (balance - product.points).coerceAtLeast(0)
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(Color(0xFF0A2D70), RoundedCornerShape(18.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Only the product with id "pro_30d" gets the gift icon; every other product shows
                // the automatic icon.
                Icon(
                    imageVector = if (product.id == "pro_30d") SmjAppIcons.gift else SmjAppIcons.automatic,
                    contentDescription = null,
                    tint = PointsGold,
                    modifier = Modifier.size(38.dp)
                )
            }
        },
        title = {
            Text("确认兑换本期商品吗?", fontWeight = OemFontWeights.bold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(product.title, color = PointsText, fontSize = 16.sp, fontWeight = OemFontWeights.bold)
                Text(product.description, color = PointsSecondary, fontSize = 11.sp)
                HorizontalDivider(color = Color(0xFFE5EAF1))
                RedeemDetailRow("当前积分", balance.toString())
                // The deduction is shown in coral and the resulting balance in the primary blue,
                // so cost and result stand apart.
                RedeemDetailRow("本次扣除", "-${product.points}", PointsCoral)
                RedeemDetailRow("兑换后积分", balanceAfter.toString(), PointsPrimary)
                // The limit and expiry note appears only for the "pro_30d" product; other products
                // show no extra notice.
                if (product.id == "pro_30d") {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFEEF6FF), RoundedCornerShape(12.dp))
                            .padding(11.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(
                            imageVector = SmjAppIcons.schedule,
                            contentDescription = null,
                            tint = PointsPrimary,
                            modifier = Modifier.size(18.dp)
                        )
                        Text(
                            text = "每 30 天限兑 1 次；Pro 用户兑换后顺延到期日",
                            color = Color(0xFF426487),
                            fontSize = 10.sp
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = balance >= product.points && !isSubmitting,
                shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = PointsPrimary
                )
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = SmjAppIcons.gift,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(17.dp)
                    )
                    Text(
                        text = "确认兑换 (-${product.points})",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = OemFontWeights.bold
                    )
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Dismissing does not redeem; it only clears the pending product through
                // `onDismiss`.
                Text("我再想想")
            }
        },
        containerColor = Color.White
    )
}
