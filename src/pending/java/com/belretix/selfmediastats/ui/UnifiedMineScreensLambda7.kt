/*
 * Shows the title of the given UpdateVisualState in the theme's titleMedium style, forced to bold,
 * as the body of an animated-content slot.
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

internal object UnifiedMineScreensLambda7 : Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> {
  override fun invoke(
    scope: AnimatedContentScope,
    visibleVisual: UpdateVisualState,
    composer: Composer,
    changed: Int,
  ) {
    if (isTraceInProgress()) {
      traceEventStart(1806058150, changed, -1, "com.belretix.selfmediastats.ui.ComposableSingletons\$UnifiedMineScreensKt.lambda-15.<anonymous> (UnifiedMineScreens.kt:761)")
    }
    // fontWeight overrides whatever weight titleMedium carries, so the title stays bold even if
    // the theme's style changes. Like the other animated bodies here, it runs without a skip
    // check.
    Text(text = visibleVisual.title, style = MaterialTheme.typography.titleMedium, fontWeight = OemFontWeights.bold)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
