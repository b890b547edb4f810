/*
 * Drives a bottom navigation bar's offset and fade from nested scrolling, keeping the offset in
 * one Animatable that offsetPx and alpha read. After each scroll, the connection passes the
 * offset, the consumed y delta and maxOffsetPx to reduceBottomNavScroll, then applies the returned
 * command. Motions started from scroll go through launchMotion, which cancels the previous job.
 * After a fling it may animate the offset back to zero, and reset snaps it to zero.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BottomNavigationScrollController(
    private val scope: CoroutineScope,
    private val enabled: Boolean,
    private val transformsEnabled: Boolean,
    internal val maxOffsetPx: Float,
) {
    private val offset = Animatable(0f)
    private var motionJob: Job? = null
    /**
     * Records which command started the current motion, so a repeated ShowQuickly is not
     * restarted.
     */
    private var activeCommand = BottomNavScrollCommand.None

    val offsetPx: Float
        get() = offset.value

    val alpha: Float
        get() = 1f - (offset.value / maxOffsetPx).coerceIn(0f, 1f)

    private fun applyDecision(decision: BottomNavScrollDecision) {
        when (decision.command) {
            BottomNavScrollCommand.None -> Unit
            // Snaps without animating, so the offset tracks the target on every scroll event.
            BottomNavScrollCommand.Follow -> launchMotion(decision.command) { offset.snapTo(decision.targetOffsetPx) }
            BottomNavScrollCommand.ShowQuickly -> {
                // Don't restart a quick show that is already running
                if (activeCommand != BottomNavScrollCommand.ShowQuickly) {
                    launchMotion(decision.command) { show(BottomNavQuickShowMillis) }
                }
            }
            BottomNavScrollCommand.ShowGently -> launchMotion(decision.command) { show(BottomNavGentleShowMillis) }
        }
    }

    // Cancels the running motion before starting the new one
    private fun launchMotion(command: BottomNavScrollCommand, block: suspend () -> Unit) {
        motionJob?.cancel()
        activeCommand = command
        motionJob = scope.launch {
            block()
        }
    }

    suspend fun reset() {
        motionJob?.cancel()
        activeCommand = BottomNavScrollCommand.None
        // Stops an animation started by onPostFling, which runs outside motionJob.
        offset.stop()
        offset.snapTo(0f)
    }

    private suspend fun show(durationMillis: Int) {
        offset.animateTo(0f, animationSpec = tween(durationMillis, easing = AppEaseOut))
    }

    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            if (enabled && transformsEnabled) {
                applyDecision(
                    reduceBottomNavScroll(offset.value, consumed.y, maxOffsetPx)
                )
            }
            // Consumes nothing, so the scroll delta is left for the other nested scroll parents.
            return Offset.Zero
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            if (enabled && transformsEnabled && bottomNavIdleCommand(offset.value) == BottomNavScrollCommand.ShowGently) {
                motionJob?.cancel()
                activeCommand = BottomNavScrollCommand.ShowGently
                // Runs in the fling's own coroutine, so this call returns only once the animation
                // ends or is cancelled.
                show(BottomNavGentleShowMillis)
            }
            return Velocity.Zero
        }
    }
}
