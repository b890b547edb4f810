package com.belretix.selfmediastats.ui

import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.roundToInt

// Animation helpers for the annual statistics screen: the timing constants and the composables
// that drive count-up values and the chart reveal progress through the app's motion policy,
// plus the layout check for adaptive annual views.
internal const val AnnualPrimaryMetricDurationMillis: Int = 650
internal const val AnnualSecondaryMetricDurationMillis: Int = 500
private const val AnnualMetricStaggerMillis: Int = 60
private const val AnnualChartRevealDurationMillis: Int = 900

internal fun annualAnimatedValue(
    targetValue: Double,
    progress: Float,
): Double {
    // NaN, infinite or negative targets show as 0; NaN progress counts as not started. E.g. 1200
    // at progress 0.25 gives 300.
    val safeTarget = targetValue
        .takeIf { it.isFinite() }
        ?.coerceAtLeast(0.0)
        ?: 0.0
    val safeProgress = progress
        .takeIf { it.isFinite() }
        ?.coerceIn(0f, 1f)
        ?: 0f
    return (safeTarget * safeProgress).takeIf { it.isFinite() } ?: safeTarget
}

@Composable
internal fun rememberAnnualCountUpValue(
    targetValue: Double,
    animationKey: Any,
    startWhen: Boolean,
    durationMillis: Int,
    staggerIndex: Int,
    animationRegistry: AnnualAnimationRegistry,
): Double {
    val motionPolicy = LocalAppMotionPolicy.current
    // Starts at 1 for keys already played, so returning to the screen shows final values without
    // counting up from zero again.
    val animation = remember(animationKey, animationRegistry) {
        androidx.compose.animation.core.Animatable(
            if (animationRegistry.hasPlayed(animationKey)) 1f else 0f,
        )
    }
    LaunchedEffect(
        animationKey,
        startWhen,
        motionPolicy.transformsEnabled,
        animationRegistry,
    ) {
        if (!motionPolicy.transformsEnabled) {
            // Marking here keeps the count-up from replaying if motion is enabled later.
            animationRegistry.markPlayed(animationKey)
            animation.snapTo(1f)
            return@LaunchedEffect
        }
        if (!startWhen || animationRegistry.hasPlayed(animationKey)) {
            // An animation cut off part-way would otherwise stay stuck below full progress.
            if (animationRegistry.hasPlayed(animationKey) && animation.value < 1f) animation.snapTo(1f)
            return@LaunchedEffect
        }
        // Marked before animating, so if a key change cancels this effect mid-run, the relaunch
        // snaps to the final value instead of replaying.
        animationRegistry.markPlayed(animationKey)
        animation.snapTo(0f)
        animation.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = durationMillis,
                delayMillis = staggerIndex.coerceAtLeast(0) * AnnualMetricStaggerMillis,
                easing = AppEaseOut,
            ),
        )
    }
    return annualAnimatedValue(
        targetValue = targetValue,
        progress = if (!motionPolicy.transformsEnabled) {
            1f
        } else if (startWhen || animationRegistry.hasPlayed(animationKey)) {
            // Once played, the value stays full even after startWhen turns false.
            if (startWhen) animation.value else 1f
        } else {
            0f
        },
    )
}

@Composable
internal fun rememberAnnualCountUpInt(
    targetValue: Int,
    animationKey: Any,
    startWhen: Boolean,
    staggerIndex: Int,
    animationRegistry: AnnualAnimationRegistry,
): Int {
    val safeTarget = targetValue.coerceAtLeast(0)
    return rememberAnnualCountUpValue(
        targetValue = safeTarget.toDouble(),
        animationKey = animationKey,
        startWhen = startWhen,
        durationMillis = AnnualSecondaryMetricDurationMillis,
        staggerIndex = staggerIndex,
        animationRegistry = animationRegistry,
    ).roundToInt().coerceIn(0, safeTarget)
}

@Composable
internal fun rememberAnnualChartRevealProgress(
    animationKey: Any,
    startWhen: Boolean,
    animationRegistry: AnnualAnimationRegistry,
): Float {
    val motionPolicy = LocalAppMotionPolicy.current
    val animation = remember(animationKey, animationRegistry) {
        androidx.compose.animation.core.Animatable(
            if (animationRegistry.hasPlayed(animationKey)) 1f else 0f,
        )
    }
    LaunchedEffect(
        animationKey,
        startWhen,
        motionPolicy.transformsEnabled,
        animationRegistry,
    ) {
        if (!motionPolicy.transformsEnabled) {
            animationRegistry.markPlayed(animationKey)
            animation.snapTo(1f)
            return@LaunchedEffect
        }
        if (!startWhen || animationRegistry.hasPlayed(animationKey)) {
            if (animationRegistry.hasPlayed(animationKey) && animation.value < 1f) animation.snapTo(1f)
            return@LaunchedEffect
        }
        animationRegistry.markPlayed(animationKey)
        animation.snapTo(0f)
        animation.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = AnnualChartRevealDurationMillis,
                easing = AppEaseOut,
            ),
        )
    }
    return if (!motionPolicy.transformsEnabled) {
        1f
    } else if (startWhen || animationRegistry.hasPlayed(animationKey)) {
        if (startWhen) animation.value else 1f
    } else {
        0f
    }
}

/**
 * Either condition alone switches to the adaptive layout.
 */
internal fun annualUsesAdaptiveLayout(maxWidth: Dp, fontScale: Float): Boolean =
    maxWidth < 280.dp || fontScale > 1.3f

// Non-finite and negative amounts are shown as zero.
fun annualMoney(value: Double): String {
    // NaN and infinities become 0.0 and negatives are raised to 0.0, so -5.0 shows as "¥0".
    val amount = value.takeIf { it.isFinite() }?.coerceAtLeast(0.0) ?: 0.0
    // Locale.US keeps the grouping comma fixed whatever the device locale, and ".0f" rounds to
    // whole units: 1234567.6 gives "¥1,234,568".
    return String.format(Locale.US, "\u00a5%,.0f", amount)
}
