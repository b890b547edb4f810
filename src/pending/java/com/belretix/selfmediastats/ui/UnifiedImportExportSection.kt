/*
 * Renders the import and export card as one lazy-list item. The card is a UnifiedMineSection
 * titled 导入与导出 (import and export), and its body is a UnifiedImportExportSectionContent holding
 * the three callbacks. The body is wrapped with rememberComposableLambda, which keeps one
 * composable lambda under a fixed key across recompositions and updates it with the current
 * content object.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

private class UnifiedImportExportSection(
    private val onDownloadTemplate: () -> Unit,
    private val onImport: () -> Unit,
    private val onExport: () -> Unit,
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
                    178879206,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedDataManagementScreen.<anonymous>.<anonymous>.<anonymous> (UnifiedMineScreens.kt:359)"
                )
            }
            // The three callbacks pass through unchanged. This class decides only the section's
            // title and placement, and the rows and their click wiring live in the content class.
            UnifiedMineSection(
                title = "导入与导出",
                modifier = null,
                content = rememberComposableLambda(
                    324420197,
                    true,
                    UnifiedImportExportSectionContent(
                        onDownloadTemplate = onDownloadTemplate,
                        onImport = onImport,
                        onExport = onExport,
                    ),
                    composer,
                    54
                ),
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
