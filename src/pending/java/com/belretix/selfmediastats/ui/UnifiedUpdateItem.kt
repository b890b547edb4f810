/*
 * Renders a full-width update button as a lazy-list item whose icon and click action depend on
 * whether an update is already known. With no update, the button shows the sync icon and asks the
 * server again; with one, it shows the download icon and downloads it. The label cross-fades
 * between visual states, with timing from the motion policy.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.update.ServerUpdateInfo

/**
 * Implements the composable function type over LazyItemScope, so an instance can be passed
 * wherever item content is expected; the scope argument itself is not used.
 */
private class UnifiedUpdateItem(
    private val visual: UpdateVisualState,
    private val available: ServerUpdateInfo?,
    private val onDownload: (ServerUpdateInfo) -> Unit,
    private val onCheck: () -> Unit,
    private val motion: AppMotionPolicy,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // While the visual state reports busy, the button is disabled and clicks are ignored.
        val enabled = !visual.busy
        val modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
        val shape = RoundedCornerShape(18.dp)
        // Downloads the known update if there is one, otherwise checks the server again.
        val onClick = remember(available, onDownload, onCheck) {
            {
                // The remember keys cover all three captured values, so the cached handler is
                // rebuilt whenever any of them changes and never acts on a stale update or
                // callback.
                val update = available
                if (update == null) {
                    onCheck()
                } else {
                    onDownload(update)
                }
                Unit
            }
        }
            Button(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                shape = shape,
        ) {
            Icon(
                imageVector = if (available == null) SmjAppIcons.sync else SmjAppIcons.download,
                contentDescription = null,
            )
            Spacer(Modifier.width(8.dp))
            // Keyed on the motion policy, so the transition is rebuilt only when that policy
            // changes; fade-in and fade-out run together with the same duration.
            val contentTransform = remember<AnimatedContentTransitionScope<UpdateVisualState>.() -> ContentTransform>(motion) {
                {
                    fadeIn(tween(durationMillis = motion.stateMillis)) togetherWith
                        fadeOut(tween(durationMillis = motion.stateMillis))
                }
            }
            // contentKey decides which state changes count as new content, so only a change in
            // that key starts the fade.
            AnimatedContent(
                targetState = visual,
                contentKey = UpdateButtonLabelKey,
                transitionSpec = contentTransform,
                label = "UpdateButtonLabel",
            ) { state ->
                UpdateButtonLabel(state = state)
            }
        }
    }
}
