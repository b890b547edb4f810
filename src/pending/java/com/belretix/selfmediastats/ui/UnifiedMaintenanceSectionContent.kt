/*
 * Fills the maintenance card with a single row that leads to the recycle bin. The row uses
 * SmjAppIcons.delete, the title 回收站 (recycle bin) and no subtitle, and it invokes the onRecycleBin
 * callback supplied by UnifiedMaintenanceSection when tapped.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class UnifiedMaintenanceSectionContent(
    private val onRecycleBin: () -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int,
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
                    946483356,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedDataManagementScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UnifiedMineScreens.kt:380)"
                )
            }
            // Its trailing integers match the data-export row, the last row of the import and
            // export card, rather than the first two rows there.
            UnifiedMineRow(
                icon = SmjAppIcons.delete,
                title = "回收站",
                subtitle = null,
                0L,
                null,
                0L,
                false,
                onClick = onRecycleBin,
                null,
                composer,
                1572918,
                316
            )
            if(isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
