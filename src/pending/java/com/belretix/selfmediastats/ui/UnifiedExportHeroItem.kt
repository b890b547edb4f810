/*
 * Renders the export screen's hero block as one lazy-list item by passing the captured dealCount
 * to UnifiedExportHero. It skips when the changed flags and the composer allow it. Otherwise it
 * brackets the call in trace start and end calls, which run only while tracing is on.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class UnifiedExportHeroItem(
    private val dealCount: Int,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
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
                    -172708490,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedDataExportScreen.<anonymous>.<anonymous>.<anonymous> (UnifiedMineScreens.kt:400)"
                )
            }
            // dealCount is forwarded as it is, so zero or any other Int reaches UnifiedExportHero
            // with no check here.
            UnifiedExportHero(dealCount =dealCount,composer, 0)
            if(isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
