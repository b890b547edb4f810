/*
 * Renders a vertical three-slot period picker showing the previous, current and next labels, and
 * moves between periods by drag, hold, fling or accessibility actions. Raw drag deltas only
 * accumulate into a finger displacement. While the finger is down, a per-frame loop turns that
 * displacement into a stepping rate and an offset. On release, the offset and velocity decide
 * whether to commit one step. Selection is reported through onSelect and recorded as a pending key
 * until the caller's state shows that key as current; only then is the offset snapped back to
 * zero. A gesture generation counter stops a suspended release from touching the offset after a
 * newer gesture or an outside key change.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.sign

private val StatisticsPeriodWheelHeight = 64.dp
/**
 * Vertical spacing between slots; one step of drag offset moves a neighbour exactly into the
 * centre.
 */
private val StatisticsPeriodWheelStep = 26.dp

/**
 * Example: at density 2 the step is 52px, so a release without a fling commits once the offset
 * reaches 16.64px.
 */
private const val PeriodWheelCommitFraction = 0.32f

/**
 * Example: slot -1 with a 13px offset and a 26px step gives position -0.5, centerProgress 0.5,
 * scale 0.875, alpha 0.71 and blur 0.2dp.
 */
internal fun statisticsPeriodWheelSlotVisuals(
    slotIndex: Int,
    dragOffsetPx: Float,
    stepPx: Float
): StatisticsPeriodWheelSlotVisuals {
    // The zero-step guard avoids a division by zero; the drag offset is then ignored.
    val position = slotIndex + if (stepPx > 0f) dragOffsetPx / stepPx else 0f
    val distance = abs(position)
    val centerProgress = (1f - distance).coerceIn(0f, 1f)
    val scale = PeriodWheelAdjacentScale + centerProgress * (1f - PeriodWheelAdjacentScale)
    // Beyond one step from the centre, alpha fades from the adjacent value toward the distant one;
    // at distance 2 it reaches 0.12.
    val adjacentDistance = (distance - 1f).coerceIn(0f, 1f)
    val adjacentAlpha = PeriodWheelAdjacentAlpha +
        adjacentDistance * (PeriodWheelDistantAlpha - PeriodWheelAdjacentAlpha)
    val alpha = adjacentAlpha + centerProgress * (1f - adjacentAlpha)
    val blurDp = (1f - centerProgress) * PeriodWheelAdjacentBlurDp
    return StatisticsPeriodWheelSlotVisuals(centerProgress, scale, alpha, blurDp)
}

private const val PeriodWheelAdjacentAlpha = 0.42f
private const val PeriodWheelDistantAlpha = 0.12f
private const val PeriodWheelAdjacentScale = 0.75f
private const val PeriodWheelAdjacentBlurDp = 0.4f
/**
 * Share of a drag toward a side with no period that still moves the offset.
 */
private const val PeriodWheelEdgeResistance = 0.35f
private const val PeriodWheelRateDeadZoneDp = 16f
private const val PeriodWheelRateSlowZoneDp = 48f
private const val PeriodWheelRateMaxZoneDp = 88f
private const val PeriodWheelMinItemsPerSecond = 1.8f
private const val PeriodWheelSlowItemsPerSecond = 3.2f
private const val PeriodWheelMaxItemsPerSecond = 6f

/**
 * Piecewise-linear rate with a dead zone. Example: 32dp gives (32-16)/32 = 0.5, so 1.8 + 0.5*1.4 =
 * 2.5; 68dp gives 3.2 + 0.5*2.8 = 4.6. Anything past 88dp is capped at 6. The rate jumps from 0 to
 * 1.8 right at the edge of the dead zone.
 */
internal fun statisticsPeriodWheelRateItemsPerSecond(displacementDp: Float): Float {
    val distance = abs(displacementDp)
    if (distance <= PeriodWheelRateDeadZoneDp) return 0f
    val rate = if (distance <= PeriodWheelRateSlowZoneDp) {
        val progress = (distance - PeriodWheelRateDeadZoneDp) /
            (PeriodWheelRateSlowZoneDp - PeriodWheelRateDeadZoneDp)
        PeriodWheelMinItemsPerSecond +
            progress * (PeriodWheelSlowItemsPerSecond - PeriodWheelMinItemsPerSecond)
    } else {
        val progress = (
            (distance - PeriodWheelRateSlowZoneDp) /
                (PeriodWheelRateMaxZoneDp - PeriodWheelRateSlowZoneDp)
            ).coerceIn(0f, 1f)
        PeriodWheelSlowItemsPerSecond +
            progress * (PeriodWheelMaxItemsPerSecond - PeriodWheelSlowItemsPerSecond)
    }
    // A positive result means a downward drag, which the hold loop maps to the previous period.
    return sign(displacementDp) * rate
}

/**
 * Caps one frame's advance after a long frame gap; at 6 items per second a frame moves at most 0.3
 * of a step.
 */
private const val PeriodWheelMaxFrameDeltaSeconds = 0.05f

/**
 * Velocity at or above the threshold decides alone. A fast fling toward a side with no period
 * returns null and does not fall back to the offset test. Example: offset 20px with a 52px step
 * passes 16.64px, so Previous is chosen if it exists.
 */
internal fun statisticsPeriodWheelReleaseDecision(
    offsetPx: Float,
    velocityPx: Float,
    stepPx: Float,
    previousAvailable: Boolean,
    nextAvailable: Boolean,
    velocityThresholdPx: Float
): StatisticsPeriodWheelDirection? =
    when {
        abs(velocityPx) >= velocityThresholdPx -> when {
            velocityPx > 0f && previousAvailable ->
                StatisticsPeriodWheelDirection.Previous
            velocityPx < 0f && nextAvailable ->
                StatisticsPeriodWheelDirection.Next
            else -> null
        }
        offsetPx >= stepPx * PeriodWheelCommitFraction && previousAvailable ->
            StatisticsPeriodWheelDirection.Previous
        offsetPx <= -stepPx * PeriodWheelCommitFraction && nextAvailable ->
            StatisticsPeriodWheelDirection.Next
        else -> null
    }

@Composable
internal fun StatisticsPeriodWheel(
    state: StatisticsPeriodWheelState,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val motionPolicy = LocalAppMotionPolicy.current
    val density = LocalDensity.current
    // Shared visual offset in px for all three slots; positive moves the labels down, bringing the
    // previous label toward the centre.
    val dragOffset = remember { Animatable(0f) }
    // Bumped at each drag start and at each outside reset. onDragStopped captures it and only
    // changes the offset or selection while it is unchanged.
    var gestureGeneration by remember { mutableLongStateOf(0L) }
    var periodWheelIsInteracting by remember { mutableStateOf(false) }
    // Total drag since the drag started; the hold loop reads it every frame.
    var fingerDisplacementPx by remember { mutableFloatStateOf(0f) }
    // Key already sent to onSelect and waiting for state.currentKey to match. While it is set, the
    // hold loop stops stepping.
    var pendingSelectionKey by remember { mutableStateOf<String?>(null) }
    // Lets the long-lived loop and release callback read the newest state and callback without
    // restarting.
    val latestState by rememberUpdatedState(state)
    val latestOnSelect by rememberUpdatedState(onSelect)
    val stepPx = with(density) { StatisticsPeriodWheelStep.toPx() }
    // Fling threshold in px per second, the unit the draggable reports velocity in.
    val commitVelocityPx = with(density) { 650.dp.toPx() }
    val settleSpec = remember { spring<Float>(dampingRatio = 0.90f, stiffness = 560f) }
    val returnSpec = remember { spring<Float>(dampingRatio = 0.82f, stiffness = 480f) }

    // Three cases. With no gesture and nothing pending, an outside key change resets the offset
    // and invalidates any release in flight. During a gesture the hold loop owns the state. If a
    // key is pending and has arrived, the offset is cleared. interacting is read but is not a key
    // of this effect.
    LaunchedEffect(state.currentKey, pendingSelectionKey, motionPolicy.transformsEnabled) {
        val pending = pendingSelectionKey
        if (periodWheelIsInteracting || pending == null) {
            if (!periodWheelIsInteracting && pending == null) {
                gestureGeneration++
                dragOffset.stop()
                dragOffset.snapTo(0f)
                fingerDisplacementPx = 0f
            }
            return@LaunchedEffect
        }
        // The key has not arrived yet; the effect runs again when currentKey changes.
        if (state.currentKey != pending) return@LaunchedEffect
        dragOffset.stop()
        dragOffset.snapTo(0f)
        pendingSelectionKey = null
        fingerDisplacementPx = 0f
    }

    // While the finger is held, keep stepping through periods at a rate set by the displacement.
    LaunchedEffect(
        periodWheelIsInteracting,
        motionPolicy.transformsEnabled,
        stepPx
    ) {
        // Started and cancelled by the interacting flag, so it only runs while a drag is held.
        if (!periodWheelIsInteracting) return@LaunchedEffect
        // Takes a real frame time as the baseline so the first delta is not measured from zero.
        var lastFrameNanos = withFrameNanos { it }
        var holdOffsetPx = 0f
        while (periodWheelIsInteracting) {
            val frameNanos = withFrameNanos { it }
            val frameDeltaSeconds = (
                (frameNanos - lastFrameNanos) / 1_000_000_000f
                ).coerceIn(0f, PeriodWheelMaxFrameDeltaSeconds)
            lastFrameNanos = frameNanos
            val frameState = latestState
            val pending = pendingSelectionKey
            // After a commit, wait until the parent applies the key. holdOffsetPx then restarts
            // from the centre, but fingerDisplacementPx is kept, so holding still keeps stepping
            // at the same rate.
            if (pending != null) {
                if (frameState.currentKey == pending) {
                    holdOffsetPx = 0f
                    dragOffset.snapTo(0f)
                    pendingSelectionKey = null
                }
                continue
            }

            // The rate zones are in dp, so the px displacement is divided by density.
            val rateItemsPerSecond = statisticsPeriodWheelRateItemsPerSecond(
                fingerDisplacementPx / density.density
            )
            val targetKey = when {
                rateItemsPerSecond > 0f -> frameState.previousKey
                rateItemsPerSecond < 0f -> frameState.nextKey
                else -> null
            }
            // Inside the dead zone, or toward a side with no period, the offset follows the
            // finger, capped at one step and damped at an edge. Example: no previous, a 40px
            // finger and a 52px step give 40*0.35 = 14px.
            if (rateItemsPerSecond == 0f || targetKey == null) {
                val displacementPx = fingerDisplacementPx.coerceIn(-stepPx, stepPx)
                val clamped = statisticsPeriodWheelResistedOffset(
                    currentOffsetPx = 0f,
                    deltaPx = displacementPx,
                    stepPx = stepPx,
                    previousAvailable = frameState.previousKey != null,
                    nextAvailable = frameState.nextKey != null
                )
                holdOffsetPx = clamped
                // With transforms off, the visual offset stays 0 but holdOffsetPx still tracks the
                // finger. The release test then sees a 0 offset and commits only on velocity.
                dragOffset.snapTo(if (motionPolicy.transformsEnabled) clamped else 0f)
                continue
            }

            // Example: rate 2.5, a 16ms frame and a 52px step add about 2.08px per frame, so a
            // full step takes about 0.4s.
            val rawOffset = holdOffsetPx + rateItemsPerSecond * frameDeltaSeconds * stepPx
            val committedOffset = when {
                rateItemsPerSecond > 0f && rawOffset >= stepPx -> stepPx
                rateItemsPerSecond < 0f && rawOffset <= -stepPx -> -stepPx
                else -> null
            }
            // Sets the pending key before calling onSelect, so the offset stays at a full step
            // until the caller's state changes.
            if (committedOffset != null) {
                dragOffset.snapTo(if (motionPolicy.transformsEnabled) committedOffset else 0f)
                pendingSelectionKey = targetKey
                latestOnSelect(targetKey)
            } else {
                holdOffsetPx = rawOffset
                dragOffset.snapTo(if (motionPolicy.transformsEnabled) rawOffset else 0f)
            }
        }
    }

    // Drag deltas only accumulate; the hold loop, not the drag, moves the offset.
    val draggableState = rememberDraggableState { deltaPx ->
        fingerDisplacementPx += deltaPx
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(StatisticsPeriodWheelHeight)
            .clipToBounds()
            .testTag("StatisticsPeriodWheel")
            .semantics(mergeDescendants = true) {
                contentDescription = state.contentDescription
                stateDescription = state.currentLabel
                // Accessibility actions call onSelect directly, with no pending key or animation.
                // The first effect resets the offset when the key changes. An action is added only
                // when both its key and its label exist.
                val actions = mutableListOf<CustomAccessibilityAction>()
                val previousKey = state.previousKey
                val previousAction = state.previousActionLabel
                if (previousKey != null && previousAction != null) {
                    actions += CustomAccessibilityAction(label = previousAction) {
                        onSelect(previousKey)
                        true
                    }
                }
                val nextKey = state.nextKey
                val nextAction = state.nextActionLabel
                if (nextKey != null && nextAction != null) {
                    actions += CustomAccessibilityAction(label = nextAction) {
                        onSelect(nextKey)
                        true
                    }
                }
                customActions = actions
            }
            .draggable(
                state = draggableState,
                orientation = Orientation.Vertical,
                enabled = state.scrollEnabled,
                onDragStarted = {
                    gestureGeneration++
                    dragOffset.stop()
                    dragOffset.snapTo(0f)
                    fingerDisplacementPx = 0f
                    pendingSelectionKey = null
                    periodWheelIsInteracting = true
                },
                onDragStopped = { velocityPx ->
                    val generation = gestureGeneration
                    var committedSelection = false
                    periodWheelIsInteracting = false
                    fingerDisplacementPx = 0f
                    try {
                        // The hold loop already committed a step, so release adds none. If the key
                        // has not arrived, the first effect clears the offset later.
                        // committedSelection stops the return spring and the final snap.
                        val pending = pendingSelectionKey
                        if (pending != null) {
                            if (latestState.currentKey == pending) {
                                dragOffset.stop()
                                dragOffset.snapTo(0f)
                                pendingSelectionKey = null
                            }
                            committedSelection = true
                            return@draggable
                        }
                        // Snapshot used after the suspending animation to detect whether the
                        // periods moved in between.
                        val releaseState = latestState
                        val direction = statisticsPeriodWheelReleaseDecision(
                            offsetPx = dragOffset.value,
                            velocityPx = velocityPx,
                            stepPx = stepPx,
                            previousAvailable = releaseState.previousKey != null,
                            nextAvailable = releaseState.nextKey != null,
                            velocityThresholdPx = commitVelocityPx
                        )
                        val selectedKey = when (direction) {
                            StatisticsPeriodWheelDirection.Previous -> releaseState.previousKey
                            StatisticsPeriodWheelDirection.Next -> releaseState.nextKey
                            null -> null
                        }
                        // Skipped if a newer gesture started after this release began.
                        if (selectedKey != null && gestureGeneration == generation) {
                            if (motionPolicy.transformsEnabled) {
                                // Suspends until the spring settles; a new drag or an outside key
                                // change can happen meanwhile.
                                dragOffset.animateTo(
                                    targetValue = if (
                                        direction ==
                                            StatisticsPeriodWheelDirection.Previous
                                    ) {
                                        stepPx
                                    } else {
                                        -stepPx
                                    },
                                    animationSpec = settleSpec
                                )
                            }
                            // After the animation, commit only if the centre key is unchanged and
                            // the same neighbour still sits in the chosen direction. Otherwise
                            // fall through to the return spring.
                            val currentState = latestState
                            val keyStillCurrent = when (direction) {
                                StatisticsPeriodWheelDirection.Previous ->
                                    currentState.previousKey == selectedKey
                                StatisticsPeriodWheelDirection.Next ->
                                    currentState.nextKey == selectedKey
                                null -> false
                            }
                            if (
                                gestureGeneration == generation &&
                                currentState.currentKey == releaseState.currentKey &&
                                keyStillCurrent
                            ) {
                                // Pending is set before onSelect, so the offset holds at a full
                                // step instead of springing back while the parent updates.
                                pendingSelectionKey = selectedKey
                                latestOnSelect(selectedKey)
                                committedSelection = true
                            }
                        }
                        // No commit happened, so the wheel springs back to the centre, or snaps
                        // back when transforms are off.
                        if (!committedSelection && gestureGeneration == generation) {
                            if (motionPolicy.transformsEnabled) {
                                dragOffset.animateTo(targetValue = 0f, animationSpec = returnSpec)
                            } else {
                                dragOffset.snapTo(0f)
                            }
                        }
                    } finally {
                        // Runs on every exit path, exceptional ones included. It leaves the offset
                        // at 0 unless a selection was committed or a newer gesture now owns the
                        // offset.
                        if (!committedSelection && gestureGeneration == generation) {
                            dragOffset.snapTo(0f)
                        }
                    }
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The parent has applied the key but the offset has not yet been snapped. Drawing at 0
        // avoids one frame of new labels shifted by a full step.
        val hasPendingSelection = pendingSelectionKey != null &&
            state.currentKey == pendingSelectionKey
        val visualDragOffsetPx = when {
            !motionPolicy.transformsEnabled -> 0f
            hasPendingSelection -> 0f
            else -> dragOffset.value
        }
        // Picks which neighbour slot gets the drag highlight.
        val dragDirection = when {
            visualDragOffsetPx > 0f -> StatisticsPeriodWheelDirection.Previous
            visualDragOffsetPx < 0f -> StatisticsPeriodWheelDirection.Next
            else -> null
        }
        // Slot indices -1, 0 and 1 place the previous, current and next labels one step apart,
        // above and below the centre.
        StatisticsPeriodWheelSlot(
            label = state.previousLabel,
            index = -1,
            offsetPx = visualDragOffsetPx,
            stepPx = stepPx,
            interacting = periodWheelIsInteracting,
            dragDirection = dragDirection
        )
        StatisticsPeriodWheelSlot(
            label = state.currentLabel,
            index = 0,
            offsetPx = visualDragOffsetPx,
            stepPx = stepPx,
            interacting = periodWheelIsInteracting,
            dragDirection = dragDirection
        )
        StatisticsPeriodWheelSlot(
            label = state.nextLabel,
            index = 1,
            offsetPx = visualDragOffsetPx,
            stepPx = stepPx,
            interacting = periodWheelIsInteracting,
            dragDirection = dragDirection
        )
    }
}

@Composable
private fun StatisticsPeriodWheelSlot(
    label: String?,
    index: Int,
    offsetPx: Float,
    stepPx: Float,
    interacting: Boolean,
    dragDirection: StatisticsPeriodWheelDirection?
) {
    val visuals = statisticsPeriodWheelSlotVisuals(
        slotIndex = index,
        dragOffsetPx = offsetPx,
        stepPx = stepPx
    )
    // While the finger is down the centre slot is always highlighted, plus the neighbour in the
    // drag direction.
    val actionedByDrag = interacting &&
        (index == 0 ||
            (dragDirection == StatisticsPeriodWheelDirection.Previous && index == -1) ||
            (dragDirection == StatisticsPeriodWheelDirection.Next && index == 1))
    val textColor = when {
        actionedByDrag -> SmjAppColors.actionPrimary
        // A slot more than halfway to the centre gets the primary colour and the bold weight.
        visuals.centerProgress >= 0.5f -> SmjAppColors.textPrimary
        else -> SmjAppColors.textTertiary
    }
    val fontWeight = if (visuals.centerProgress >= 0.5f) {
        OemFontWeights.bold
    } else {
        FontWeight.Normal
    }
    Box(
        modifier = Modifier
            .offset(y = StatisticsPeriodWheelStep * index)
            .graphicsLayer {
                // The drag offset is applied in the graphics layer on top of the fixed step
                // offset, so layout does not change during a drag.
                translationY = offsetPx
                scaleX = visuals.scale
                scaleY = visuals.scale
                alpha = visuals.alpha
            },
        contentAlignment = Alignment.Center
    ) {
        // A missing neighbour leaves an empty slot.
        if (label != null) {
            StatisticsPeriodWheelLabelContainer {
                // Unbounded edge treatment keeps the blur from being cut at the text bounds; the
                // label is always one clipped line.
                Text(
                    text = label,
                    modifier = Modifier.blur(
                        radius = visuals.blurDp.dp,
                        edgeTreatment = BlurredEdgeTreatment.Unbounded
                    ),
                    color = textColor,
                    style = SmjAppTextStyles.body.copy(
                        fontSize = 20.sp,
                        lineHeight = 26.sp,
                        fontWeight = fontWeight
                    ),
                    maxLines = 1,
                    softWrap = false,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Clip
                )
            }
        }
    }
}

/**
 * Fills the width so each label centres across the whole wheel.
 */
@Composable
private fun StatisticsPeriodWheelLabelContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Any part of the delta that only undoes an offset on the opposite side applies in full; the rest,
 * toward a side with no period, is scaled by 0.35. Example: current -20, delta +30, no previous
 * gives 20 + 10*0.35 = 23.5, so the result is 3.5. The hold loop passes 0, so there the whole
 * delta is scaled.
 */
internal fun statisticsPeriodWheelResistedOffset(
    currentOffsetPx: Float,
    deltaPx: Float,
    stepPx: Float,
    previousAvailable: Boolean,
    nextAvailable: Boolean
): Float {
    var consumedDelta = deltaPx
    val currentOffset = currentOffsetPx.coerceIn(-stepPx, stepPx)
    if (consumedDelta > 0f && !previousAvailable) {
        val currentOvershoot = (-currentOffset).coerceIn(0f, consumedDelta)
        consumedDelta = currentOvershoot +
            (consumedDelta - currentOvershoot) * PeriodWheelEdgeResistance
    } else if (consumedDelta < 0f && !nextAvailable) {
        val negativeDelta = -consumedDelta
        val currentOvershoot = currentOffset.coerceIn(0f, negativeDelta)
        consumedDelta = -(
            currentOvershoot +
                (negativeDelta - currentOvershoot) * PeriodWheelEdgeResistance
            )
    }
    // The result never leaves plus or minus one step.
    return (currentOffset + consumedDelta).coerceIn(-stepPx, stepPx)
}
