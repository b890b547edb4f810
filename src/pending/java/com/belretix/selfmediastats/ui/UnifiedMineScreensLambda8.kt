/*
 * Renders the status of the given UpdateVisualState as a UnifiedStatusChip, taking both its text
 * and its color from the same state, so the label and color always change together.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UNUSED_PARAMETER", "FunctionName", "ClassName", "ObjectPropertyName", "KotlinRedundantDiagnosticSuppress")

internal object UnifiedMineScreensLambda8 : Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    visibleVisual: UpdateVisualState,
    composer: Composer,
    changed: Int,
  ) {
    if (isTraceInProgress()) {
      traceEventStart(-153413328, changed, -1, "com.belretix.selfmediastats.ui.ComposableSingletons\$UnifiedMineScreensKt.lambda-16.<anonymous> (UnifiedMineScreens.kt:782)")
    }
    // changed is passed as 0 instead of forwarding this body's own flags, so the chip gets no
    // information about which of its arguments changed.
    UnifiedStatusChip(text = visibleVisual.statusLabel, color = visibleVisual.statusColor, composer = composer, changed = 0)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
