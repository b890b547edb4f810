package com.belretix.selfmediastats.excel

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Receipt

/**
 * Excel 导入后的内存批次。
 */
data class LedgerImportBatch(
    val projects: List<Deal>,
    val receipts: List<Receipt>,
    val categories: List<CategoryOption>,
    val issues: List<WorkbookIssue>,
) {
    /** 存在任一阻断级问题时为 true。 */
    val hasBlockingIssues: Boolean
        get() = issues.any { it.severity == WorkbookIssueSeverity.Blocking }
}
