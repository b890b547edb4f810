package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Small label above a bold value.
@Composable
private fun UnifiedCompactMetric(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = unifiedTextSecondary)
        Text(value, style = MaterialTheme.typography.bodyLarge, color = unifiedTextPrimary, fontWeight = OemFontWeights.bold)
    }
}

// 数据管理页面 - 模板下载、导入、导出、回收站
@Composable
fun UnifiedDataManagementScreen(
    padding: PaddingValues,
    onBack: () -> Unit,
    onDownloadTemplate: () -> Unit,
    onImport: () -> Unit,
    onExport: () -> Unit,
    onRecycleBin: () -> Unit,
) = UnifiedMineScaffold(
    title = "数据管理",
    paddingValues = padding,
    onBack = onBack,
) {
    // The template, import and export callbacks share the first item, and the recycle bin stands
    // alone in the second.
    item { UnifiedDataManagementItem1(onDownloadTemplate, onImport, onExport) }
    item { UnifiedDataManagementItem2(onRecycleBin) }
}

// 数据导出页面
@Composable
fun UnifiedDataExportScreen(
    padding: PaddingValues,
    recordCount: Int,
    onBack: () -> Unit,
    onExport: () -> Unit,
) = UnifiedMineScaffold(
    title = "数据导出",
    paddingValues = padding,
    onBack = onBack,
) {
    // This screen adds every item whatever recordCount is, including zero.
    item { UnifiedDataExportItem1(recordCount) }
    item { UnifiedDataExportItem2() }
    // Items render in call order, so Item4 comes before Item3, which keeps Item3 and its onExport
    // action at the bottom of the list.
    item { UnifiedDataExportItem4() }
    item { UnifiedDataExportItem3(onExport) }
}
