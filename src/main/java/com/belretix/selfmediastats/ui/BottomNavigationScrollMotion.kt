/*
 * Turns vertical scroll deltas into a pixel offset for the bottom navigation bar, clamped between
 * 0 and a 96dp hide distance. The composable builds a BottomNavigationScrollController from the
 * scope, flags and pixel distance, and resets it when the flags or navigationKey change. The pure
 * functions pick a command and offset for each scroll delta, for idle moments and for the disabled
 * case.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

internal const val BottomNavHideDistanceDp = 96f

internal const val BottomNavQuickShowMillis = 180

internal const val BottomNavGentleShowMillis = 260

@Composable
internal fun rememberBottomNavigationScrollController(
    enabled: Boolean,
    scrollEnabled: Boolean,
    navigationKey: Any
): BottomNavigationScrollController {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // The hide distance depends on screen density, for example 96dp becomes 288px at density 3.
    val maxOffsetPx = with(density) { BottomNavHideDistanceDp.dp.toPx() }
    // A density change rebuilds the controller, but navigationKey is not a key here, so changing
    // destination keeps the same instance.
    val controller = remember(scope, enabled, scrollEnabled, maxOffsetPx) {
        BottomNavigationScrollController(scope, enabled, scrollEnabled, maxOffsetPx)
    }
    // Bring the bar back whenever the flags or the current destination change.
    LaunchedEffect(enabled, navigationKey, scrollEnabled) {
        controller.reset()
    }
    return controller
}

// Scrolling one way lets the bar follow the content (clamped to the hide distance),
// the other way shows it again right away.
internal fun reduceBottomNavScroll(
    currentOffsetPx: Float,
    consumedY: Float,
    maxOffsetPx: Float
): BottomNavScrollDecision {
    // Scroll of -30 from offset 40 with max 288 gives Follow at 70; any positive scroll gives 0.
    return when {
        consumedY < 0f -> BottomNavScrollDecision(
            BottomNavScrollCommand.Follow,
            (currentOffsetPx - consumedY).coerceIn(0f, maxOffsetPx)
        )
        consumedY > 0f -> BottomNavScrollDecision(BottomNavScrollCommand.ShowQuickly, 0f)
        else -> BottomNavScrollDecision(
            BottomNavScrollCommand.None,
            currentOffsetPx.coerceIn(0f, maxOffsetPx)
        )
    }
}

/**
 * A bar that is even partly hidden (offset above 0) is shown gently once scrolling stops.
 */
internal fun bottomNavIdleCommand(currentOffsetPx: Float): BottomNavScrollCommand =
    if (currentOffsetPx > 0f) BottomNavScrollCommand.ShowGently else BottomNavScrollCommand.None

/**
 * When disabled, the offset is forced to 0 so the bar stays fully in place.
 */
internal fun bottomNavScopedOffset(currentOffsetPx: Float, enabled: Boolean): Float =
    if (enabled) currentOffsetPx else 0f
