/*
 * Fills the import and export card with three tappable rows in a fixed top-to-bottom order:
 * template download, data import, data export. Each row gets an icon from SmjAppIcons, a title, no
 * subtitle and one of the three callbacks handed in by UnifiedImportExportSection, so tapping a
 * row invokes only its matching callback. The rows are emitted in the column supplied by the
 * section.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class UnifiedImportExportSectionContent(
    private val onDownloadTemplate: () -> Unit,
    private val onImport: () -> Unit,
    private val onExport: () -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        columnScope: ColumnScope,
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
                    324420197,
                    changed,
                    -1,
                    "com.belretix.selfmediastats.ui.UnifiedDataManagementScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UnifiedMineScreens.kt:360)"
                )
            }
            // 模板下载 (template download) uses the file icon and calls onDownloadTemplate. The
            // positional zeros, false and nulls fill the iconTint, trailingText, trailingTint,
            // enabled and trailing slots, in the order that UnifiedMineRowLambda lists them.
            UnifiedMineRow(
                icon = SmjAppIcons.file,
                title = "模板下载",
                subtitle = null,
                0L,
                null,
                0L,
                false,
                onClick = onDownloadTemplate,
                null,
                composer,
                54,
                380
            )
            // 数据导入 (data import) uses the add icon and calls onImport.
            UnifiedMineRow(
                icon = SmjAppIcons.add,
                title = "数据导入",
                subtitle = null,
                0L,
                null,
                0L,
                false,
                onClick = onImport,
                null,
                composer,
                54,
                380
            )
            // 数据导出 (data export) uses the insights icon and calls onExport. Its final two integers
            // differ from the two rows above, so keep them as they are when copying or reordering
            // rows.
            UnifiedMineRow(
                icon = SmjAppIcons.insights,
                title = "数据导出",
                subtitle = null,
                0L,
                null,
                0L,
                false,
                onClick = onExport,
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
