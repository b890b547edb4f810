/*
 * Renders the data maintenance card as one lazy-list item. The card is a UnifiedMineSection titled
 * 数据维护 (data maintenance), and its body is a UnifiedMaintenanceSectionContent carrying
 * onRecycleBin. It follows the same shape as the import and export section and differs only in
 * title, content class and the key given to rememberComposableLambda.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class UnifiedMaintenanceSection(
    private val onRecycleBin: () -> Unit,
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
                    -1479455523,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedDataManagementScreen.<anonymous>.<anonymous>.<anonymous> (UnifiedMineScreens.kt:379)"
                )
            }
            // The key 946483356 is the same integer the content class passes to traceEventStart.
            // The modifier is passed as null.
            UnifiedMineSection(
                title = "数据维护",
                modifier = null,
                content = rememberComposableLambda(946483356, true, UnifiedMaintenanceSectionContent(onRecycleBin = onRecycleBin), composer, 54),
                composer,
                390,
                2
            )
            if(isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
