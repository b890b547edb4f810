/*
 * Draws one lazy-list item: a UnifiedMineSection with a fixed title whose action area is the
 * shared singleton lambda_12, wrapped in a skip check and optional trace markers.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("UNUSED_PARAMETER", "FunctionName", "ClassName", "ObjectPropertyName", "KotlinRedundantDiagnosticSuppress")

internal object UnifiedMineScreensLambda5 : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    composer: Composer,
    changed: Int,
  ) {
    val `$changed` = changed
    // Skip recomposition when nothing changed and the composer allows skipping.
    if (`$changed` and 0b0001_0001 xor 0b0001_0000 == 0 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(-934791489, `$changed`, -1, "com.belretix.selfmediastats.ui.ComposableSingletons\$UnifiedMineScreensKt.lambda-13.<anonymous> (UnifiedMineScreens.kt:688)")
    }
    // changed = 390 is a fixed value handed to UnifiedMineSection, not one derived from this
    // call's own changed.
    UnifiedMineSection(
      title = "安装前安全校验",
      actionContent = `ComposableSingletons$UnifiedMineScreensKt`.lambda_12,
      composer = composer,
      changed = 390,
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
