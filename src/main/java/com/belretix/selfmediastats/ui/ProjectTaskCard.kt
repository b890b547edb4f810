/*
 * Renders one project as a tappable task card. ProjectTaskCard keeps only the receipts that belong
 * to this project and are not deleted, builds a card model and a palette from them, and passes
 * both down to private composables that only read them. The card has a status area with a day,
 * hour and minute countdown, a summary row with name and amounts, and a five-step stage bar.
 * Action buttons appear only when the ledger is editable and the project is not archived. The
 * caller supplies `now`, and rememberTaskCardNow gives an instant that refreshes every minute for
 * that parameter.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.*
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.ProjectFinance
import com.belretix.selfmediastats.domain.TemplatePresentation
import com.belretix.selfmediastats.domain.canRollbackTimelineStage

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.delay

/**
 * Builds the card from the project, its template and the receipts. The same `now` drives the
 * countdown, the model and the rollback check, so all three agree. Taps on the card body go to
 * onClick, the main button calls onPrimaryAction, and the rollback button calls onRollback.
 */
@Composable
fun ProjectTaskCard(
    project: Deal,
    template: LedgerTemplate,
    categories: List<CategoryOption>,
    receipts: List<Receipt>,
    writeAccess: LedgerWriteAccess,
    now: Instant,
    onClick: () -> Unit,
    onPrimaryAction: () -> Unit,
    onRollback: () -> Unit
) {
    val labels = TemplatePresentation.forTemplate(template)
    // Receipts from other projects, and soft-deleted ones with a non-null deletedAt, are dropped
    // before the finance calculation, so they never affect the amounts shown.
    val projectReceipts = receipts.filter { it.projectUuid == project.projectUuid && it.deletedAt == null }
    val finance = ProjectFinance.calculate(project, template, projectReceipts)
    // Levels 1 and 2 of the project's category are resolved separately.
    val primaryName = projectCategoryDisplayName(project, categories, 1)
    val secondaryName = projectCategoryDisplayName(project, categories, 2)
    // The model supplies everything the children read: tone, header, deadline, stage, names,
    // categories, amounts and the next-action label.
    val model = ProjectPresentation.taskCard(project, template, labels, finance, primaryName, secondaryName, now)
    val canRollback = project.canRollbackTimelineStage(now)
    // The palette depends only on the model's tone, so the card's colours change only when the
    // tone changes.
    val palette = projectTaskPalette(model.tone)
    val motion = LocalAppMotionPolicy.current
    val interactionSource = remember { MutableInteractionSource() }
    val cardPressed by interactionSource.collectIsPressedAsState()
    // The card shrinks to 0.985 while pressed, but only when the motion policy enables transforms.
    // Otherwise the target stays 1, so no scale animation runs.
    val cardScale by animateFloatAsState(
        targetValue = if (motion.transformsEnabled && cardPressed) 0.985f else 1f,
        animationSpec = spring(dampingRatio = 0.78f, stiffness = 420f),
        label = "TaskCardPressScale"
    )
    // The lift value is in dp and is turned into pixels inside graphicsLayer. A positive value
    // moves the card down by up to 4 dp while pressed.
    val cardLift by animateFloatAsState(
        targetValue = if (motion.transformsEnabled && cardPressed) 4f else 0f,
        animationSpec = spring(dampingRatio = 0.78f, stiffness = 420f),
        label = "TaskCardPressOffset"
    )
    val density = LocalDensity.current
    // One shape object is shared by clip, background and border, so all three outlines line up.
    val cardShape = RoundedCornerShape(26.dp)

    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 310.dp)
            .graphicsLayer {
                scaleX = cardScale
                scaleY = cardScale
                translationY = with(density) { cardLift.dp.toPx() }
            }
            .clip(cardShape)
            .background(Brush.verticalGradient(palette.gradient), cardShape)
            .border(1.dp, Color.White.copy(alpha = 0.88f), cardShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
    ) {
        ProjectTaskStatusArea(
            model = model,
            template = template,
            now = now,
            palette = palette
        )
        // A white inner panel holds the summary, progress bar and actions below the coloured
        // status area.
        Surface(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 178.dp),
            shape = RoundedCornerShape(24.dp),
            color = Color.White.copy(alpha = 0.91f),
            border = BorderStroke(1.dp, Color.White.copy(alpha = 0.94f))
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 178.dp)
                    .padding(start = 16.dp, top = 19.dp, end = 16.dp, bottom = 8.dp)
            ) {
                ProjectTaskSummary(
                    model = model,
                    template = template,
                    platform = project.publishChannel,
                    palette = palette
                )
                Spacer(Modifier.height(17.dp))
                ProjectTaskProgress(
                    stage = model.base.stage,
                    accent = palette.accent,
                    motion = motion
                )
                // Both conditions must hold. A read-only ledger, or an archived project, shows
                // only the progress bar, with no buttons.
                if (writeAccess == LedgerWriteAccess.Editable && model.base.stage != ProjectStage.Archived) {
                    Spacer(Modifier.height(10.dp))
                    ProjectTaskActions(
                        model = model,
                        palette = palette,
                        motion = motion,
                        canRollback = canRollback,
                        onPrimaryAction = onPrimaryAction,
                        onRollback = onRollback
                    )
                }
            }
        }
    }
}

// Current time, refreshed once a minute so countdowns stay current.
@Composable
fun rememberTaskCardNow(): Instant {
    // produceState runs the loop in a coroutine tied to the composition, so the endless loop is
    // cancelled when the caller leaves composition. Updates run 60 seconds after the first
    // composition, not on clock-minute boundaries, so the shown minute can lag by up to a minute.
    val now by produceState(initialValue = Instant.now()) {
        while (true) {
            delay(60_000)
            value = Instant.now()
        }
    }
    return now
}

@Composable
private fun ProjectTaskStatusArea(
    model: ProjectTaskCardModel,
    template: LedgerTemplate,
    now: Instant,
    palette: TaskCardPalette
) {
    // The fallback text for a missing deadline differs by template: SelfMedia gets its own
    // wording, and every other template gets the generic one.
    val participationText = if (template == LedgerTemplate.SelfMedia) "未设置交稿时间" else "未设置截止时间"
    // The pending-payment and ready-to-archive tones replace the deadline with a fixed status
    // sentence. Every other tone shows the formatted deadline, or the fallback when there is none.
    val participationLabel = when (model.tone) {
        ProjectTaskTone.PendingPayment -> "已完成交付，等待收款"
        ProjectTaskTone.ReadyToArchive -> "收款已完成，可以归档"
        else -> model.deadline?.let { taskDeadlineText(it) } ?: participationText
    }
    // The countdown is computed even for tones whose label hides the deadline, so the tiles can
    // still show time since a past deadline.
    val countdown = taskCountdownValues(model.deadline, now)
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 132.dp)
            .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 19.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                model.header,
                fontWeight = OemFontWeights.bold,
                color = palette.accent,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                participationLabel,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = unifiedTextSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each tile gets weight 1f, so the three tiles split the row width equally.
            TaskCountdownTile(countdown.days, "天", palette.accent, Modifier.weight(1f))
            TaskCountdownTile(countdown.hours, "时", palette.accent, Modifier.weight(1f))
            TaskCountdownTile(countdown.minutes, "分", palette.accent, Modifier.weight(1f))
        }
    }
}

@Composable
private fun TaskCountdownTile(value: String, unit: String, accent: Color, modifier: Modifier = Modifier) {
    Surface(
        modifier
            .height(58.dp),
        shape = RoundedCornerShape(18.dp),
        color = Color.White.copy(alpha = 0.76f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.88f))
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // "--" is the placeholder from taskCountdownValues when there is no deadline. It is
            // drawn in the secondary text colour, while real numbers use the accent.
            Text(
                value,
                fontWeight = OemFontWeights.black,
                color = if (value == "--") unifiedTextSecondary else accent,
                style = MaterialTheme.typography.headlineMedium.copy(fontSize = 30.sp, lineHeight = 36.sp)
            )
            Text(
                unit,
                modifier = Modifier.padding(start = 4.dp, top = 7.dp),
                fontWeight = OemFontWeights.bold,
                color = accent,
                style = MaterialTheme.typography.labelLarge.copy(fontSize = 17.sp, lineHeight = 24.sp)
            )
        }
    }
}

@Composable
private fun ProjectTaskSummary(
    model: ProjectTaskCardModel,
    template: LedgerTemplate,
    platform: String?,
    palette: TaskCardPalette
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // SelfMedia projects show a platform mark built from publishChannel, which may be null.
        // Every other template shows the generic mark.
        if (template == LedgerTemplate.SelfMedia) TaskCardPlatformMark(platform)
        else ProjectTaskGeneralTemplateMark()
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The title falls back from project name to counterparty, then to a fixed placeholder,
            // skipping blank strings at each step.
            Text(
                model.base.projectName.ifBlank { model.base.counterparty.ifBlank { "未命名项目" } },
                fontWeight = OemFontWeights.bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = unifiedTextPrimary,
                style = MaterialTheme.typography.titleMedium
            )
            // Blank parts are dropped before joining. Counterparty "A" with blank categories gives
            // "A", both filled give "A · B", and both blank give the placeholder.
            Text(
                listOf(model.base.counterparty, model.base.categories)
                    .filter { it.isNotBlank() }
                    .joinToString(" · ")
                    .ifBlank { "暂无合作信息" },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = unifiedTextSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The net amount is the emphasised figure, and the order amount sits under it in small
            // grey text.
            Text(
                projectMoney(model.base.netAmount),
                fontWeight = OemFontWeights.black,
                maxLines = 1,
                color = palette.accent,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                "合作金额 ${projectMoney(model.base.orderAmount)}",
                maxLines = 1,
                color = Color(0xFF94A3B8),
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

@Composable
private fun ProjectTaskGeneralTemplateMark() {
    val markColor = Color(0xFF0F8B7B)
    Box(
        Modifier
            .size(44.dp)
            .background(markColor.copy(alpha = 0.10f), RoundedCornerShape(14.dp))
            .border(1.dp, markColor.copy(alpha = 0.10f), RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            "通",
            color = markColor,
            fontWeight = OemFontWeights.black,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
private fun ProjectTaskProgress(stage: ProjectStage, accent: Color, motion: AppMotionPolicy) {
    val steps = listOf("确认", "执行", "交付", "收款", "归档")
    val stages = listOf(ProjectStage.Confirmed, ProjectStage.InProgress, ProjectStage.ExecutionCompleted, ProjectStage.Payment, ProjectStage.Archived)
    // indexOf returns -1 for any stage outside the five listed. coerceAtLeast(0) then treats that
    // stage as the first step, so "confirm" shows as active.
    val currentIndex = stages.indexOf(stage).coerceAtLeast(0)
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Example for Payment, index 3: nodes 0 to 3 are filled, checkmarks show on nodes 0 to
            // 2, connectors 0 to 2 are solid, and node 3 is bold and enlarged.
            steps.forEachIndexed { index, _ ->
                val active = index <= currentIndex
                // The color and scale animations are called inside a loop of fixed length, so each
                // step keeps the same animation state from one recomposition to the next.
                val nodeColor by animateColorAsState(
                    targetValue = if (active) accent else Color.White.copy(alpha = 0.88f),
                    animationSpec = tween(durationMillis = motion.stateMillis, easing = AppEaseOut),
                    label = "ProjectProgressNodeColor"
                )
                val borderColor by animateColorAsState(
                    targetValue = if (active) accent else unifiedTextSecondary.copy(alpha = 0.38f),
                    animationSpec = tween(durationMillis = motion.stateMillis, easing = AppEaseOut),
                    label = "ProjectProgressNodeBorder"
                )
                // Only the current step grows, to 1.04, and only when transforms are enabled.
                val nodeScale by animateFloatAsState(
                    targetValue = if (motion.transformsEnabled && index == currentIndex) 1.04f else 1f,
                    animationSpec = tween(durationMillis = motion.stateMillis, easing = AppEaseOut),
                    label = "ProjectProgressCurrentNode"
                )
                Box(
                    Modifier
                        .size(18.dp)
                        .graphicsLayer {
                            scaleX = nodeScale
                            scaleY = nodeScale
                        }
                        .background(nodeColor, RoundedCornerShape(999.dp))
                        .border(2.dp, borderColor, RoundedCornerShape(999.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // A checkmark shows only on steps strictly before the current one. The current
                    // node is filled but has no check.
                    ProjectTaskCompletedCheckmark(
                        index < currentIndex,
                        motion
                    )
                }
                // Five nodes get four connectors. Each connector has weight 1f, so they share the
                // width left after the fixed 18 dp nodes.
                if (index < steps.lastIndex) {
                    val connectorColor by animateColorAsState(
                        targetValue = if (index < currentIndex) accent else accent.copy(alpha = 0.18f),
                        animationSpec = tween(durationMillis = motion.stateMillis, easing = AppEaseOut),
                        label = "ProjectProgressConnector"
                    )
                    Box(
                        Modifier
                            .weight(1f)
                            .padding(horizontal = 5.dp)
                            .height(2.dp)
                            .background(connectorColor, RoundedCornerShape(999.dp))
                    )
                }
            }
        }
        // Each label takes an equal share of the row. Labels up to the current step use the accent
        // colour, and only the current label is bold.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
            steps.forEachIndexed { index, step ->
                Text(
                    step,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                    color = if (index <= currentIndex) accent else unifiedTextSecondary,
                    fontWeight = if (index == currentIndex) OemFontWeights.bold else FontWeight.Normal,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
private fun ProjectTaskCompletedCheckmark(visible: Boolean, motion: AppMotionPolicy) {
    // Entry fades in, and also scales up from 0.96 when transforms are enabled. Exit is always a
    // plain fade using the shorter quick-exit duration.
    AnimatedVisibility(
        visible = visible,
        enter = if (motion.transformsEnabled) {
            fadeIn(tween(durationMillis = motion.stateMillis, easing = AppEaseOut)) +
                scaleIn(tween(durationMillis = motion.stateMillis, easing = AppEaseOut), initialScale = 0.96f)
        } else {
            fadeIn(tween(durationMillis = motion.stateMillis, easing = AppEaseOut))
        },
        exit = fadeOut(tween(durationMillis = motion.quickExitMillis))
    ) {
        Text(
            "✓",
            color = Color.White,
            fontWeight = OemFontWeights.black,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
private fun ProjectTaskActions(
    model: ProjectTaskCardModel,
    palette: TaskCardPalette,
    motion: AppMotionPolicy,
    canRollback: Boolean,
    onPrimaryAction: () -> Unit,
    onRollback: () -> Unit
) {
    val density = LocalDensity.current
    // slideInVertically takes a whole-pixel offset, so the 4 dp distance is rounded to an Int once
    // per composition.
    val actionContentOffset = with(density) { 4.dp.roundToPx() }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed-width rollback button is shown only when the project allows a timeline
        // rollback at `now`. When it is absent, the main button takes the full row.
        if (canRollback) {
            Surface(
                Modifier
                    .width(72.dp)
                    .height(36.dp)
                    .clickable(onClick = onRollback),
                shape = RoundedCornerShape(18.dp),
                color = Color.White.copy(alpha = 0.86f),
                border = BorderStroke(1.dp, palette.accent.copy(alpha = 0.34f))
            ) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("回退", fontWeight = OemFontWeights.bold, color = palette.accent)
                }
            }
        }
        Box(
            Modifier
                .weight(1f)
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Brush.horizontalGradient(listOf(palette.accent, palette.accentEnd)))
                .clickable(onClick = onPrimaryAction),
            contentAlignment = Alignment.Center
        ) {
            // When nextAction changes, the new label fades in and rises 4 px-equivalent from below
            // while the old one fades out quickly. With transforms disabled the offset is 0, so
            // only the fade remains.
            AnimatedContent(
                targetState = model.base.nextAction,
                transitionSpec = {
                    (fadeIn(tween(durationMillis = motion.stateMillis, easing = AppEaseOut)) +
                        slideInVertically(tween(durationMillis = motion.stateMillis, easing = AppEaseOut)) { _ ->
                            if (motion.transformsEnabled) actionContentOffset else 0
                        })
                        .togetherWith(fadeOut(tween(durationMillis = motion.quickExitMillis)))
                },
                label = "ProjectPrimaryActionLabel"
            ) { action ->
                Text(
                    action,
                    color = Color.White,
                    fontWeight = OemFontWeights.bold,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Each tone maps to a three-stop background gradient, an accent colour and a gradient end colour
 * for the main button. Upcoming and ReadyToArchive share the blue set. There is no else branch, so
 * every ProjectTaskTone value must be matched here.
 */
private fun projectTaskPalette(tone: ProjectTaskTone) = when (tone) {
    ProjectTaskTone.PendingPayment -> TaskCardPalette(
        listOf(Color(0xFFF4F1FF), Color.White, Color(0xFFEEE9FF)),
        Color(0xFF6D5DF6),
        Color(0xFF5B3FE3)
    )
    ProjectTaskTone.Overdue -> TaskCardPalette(
        listOf(Color(0xFFFFF0EE), Color.White, Color(0xFFF4F1FF)),
        Color(0xFFE13B36),
        Color(0xFFF9735B)
    )
    ProjectTaskTone.Upcoming, ProjectTaskTone.ReadyToArchive -> TaskCardPalette(
        listOf(Color(0xFFEAF5FF), Color.White, Color(0xFFF4F1FF)),
        Color(0xFF007AFF),
        Color(0xFF18A4EF)
    )
}

/**
 * Example: a deadline 2 days, 3 hours and 5 minutes 30 seconds away gives "02", "03" and "05",
 * with the seconds dropped. The same gap after the deadline gives the same digits because the
 * duration is negated.
 */
private fun taskCountdownValues(deadline: Instant?, now: Instant): TaskCountdownValues {
    if (deadline == null) return TaskCountdownValues("--", "--", "--")
    // Past deadlines show the time elapsed since the deadline.
    var remaining = Duration.between(now, deadline)
    if (remaining.isNegative) remaining = remaining.negated()
    // Days are capped at 99 to stay two digits. Hours and minutes are remainders below 24 and 60,
    // so padStart always makes them exactly two digits.
    val days = remaining.toDays()
    val hours = remaining.minusDays(days).toHours()
    val minutes = remaining.minusDays(days).minusHours(hours).toMinutes()
    return TaskCountdownValues(
        days.coerceAtMost(99).toString().padStart(2, '0'),
        hours.toString().padStart(2, '0'),
        minutes.toString().padStart(2, '0')
    )
}

/**
 * Formats the deadline in the device's default time zone with a 24-hour clock. The shown time
 * therefore follows the phone's zone setting, not the zone where the deadline was entered.
 */
private fun taskDeadlineText(deadline: Instant): String =
    deadline.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy年M月d日 HH:mm"))
