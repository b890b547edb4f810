/*
 * Renders the button label of the given UpdateVisualState as bold text, as the body of an
 * animated-content slot.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UNUSED_PARAMETER", "FunctionName", "ClassName", "ObjectPropertyName", "KotlinRedundantDiagnosticSuppress")

internal object UnifiedMineScreensLambda6 : Function4<AnimatedContentScope, UpdateVisualState, Composer, Int, Unit> {
  /**
   * Unlike UnifiedMineScreensLambda5, there is no skip check, so the label is emitted on every
   * invocation. Only visibleVisual and changed are read; scope and composer are not.
   */
  override fun invoke(
    scope: AnimatedContentScope,
    visibleVisual: UpdateVisualState,
    composer: Composer,
    changed: Int,
  ) {
    if (isTraceInProgress()) {
      traceEventStart(-1818086899, changed, -1, "com.belretix.selfmediastats.ui.ComposableSingletons\$UnifiedMineScreensKt.lambda-14.<anonymous> (UnifiedMineScreens.kt:727)")
    }
    Text(text = visibleVisual.buttonLabel, fontWeight = OemFontWeights.bold)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
