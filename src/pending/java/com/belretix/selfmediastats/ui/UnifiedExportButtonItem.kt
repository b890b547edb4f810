/*
 * Renders the export screen's full-width button as one lazy-list item, with the stored onExport
 * callback wired straight to the button's click. Each call either skips the whole group or draws
 * the button. When it draws, a trace section is opened and closed around the button, and only
 * while tracing is active, so the start and end calls stay paired.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class UnifiedExportButtonItem(
    private val onExport: () -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // Skip when no input changed and the composer allows skipping
        if
            ((changed and 0x11 == 0x10
                    && composer.skipping)
        ) {
            composer.skipToGroupEnd()
        }
        else{
            if(isTraceInProgress()) {
                traceEventStart(
                    62662575,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedDataExportScreen.<anonymous>.<anonymous>.<anonymous> (UnifiedMineScreens.kt:425)"
                )
            }
            // The button is 52 dp tall, fills the width and uses an 18 dp rounded shape. Its label
            // comes from a shared composable lambda rather than being built here.
            Button(
                onClick = onExport,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                false,
                shape = RoundedCornerShape(18.dp),
                null,
                null,
                null,
                null,
                null,
                content = `ComposableSingletons$UnifiedMineScreensKt`.`lambda-5`,
                composer,
                805306416,
                500
            )
            if(isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
