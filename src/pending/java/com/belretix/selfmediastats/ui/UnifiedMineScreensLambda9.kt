/*
 * Shows the supporting text of the given UpdateVisualState in bodySmall, colored according to
 * whether the state's key carries an error prefix.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UNUSED_PARAMETER", "FunctionName", "ClassName", "ObjectPropertyName", "KotlinRedundantDiagnosticSuppress")

internal object UnifiedMineScreensLambda9 : Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    visibleVisual: UpdateVisualState,
    composer: Composer,
    changed: Int,
  ) {
    if (isTraceInProgress()) {
      traceEventStart(7414284, changed, -1, "com.belretix.selfmediastats.ui.ComposableSingletons\$UnifiedMineScreensKt.lambda-17.<anonymous> (UnifiedMineScreens.kt:807)")
    }
    // The color test is a case-sensitive prefix match. A key of "error:net" uses statusColor, the
    // same color the chip in lambda_16 draws, while "Error:net" or "ok" fall back to
    // unifiedTextSecondary.
    Text(text = visibleVisual.supportingText, style = MaterialTheme.typography.bodySmall, color = if (visibleVisual.key.startsWith("error:")) visibleVisual.statusColor else unifiedTextSecondary)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
