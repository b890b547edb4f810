/*
 * Renders the deal editor's cooperation section as a callable object that reads and writes the
 * MutableState holders it is given. Picking a format can also overwrite the amount and
 * commission-rate states, so any other code holding those same state objects sees the change on
 * its next recomposition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.domain.isCommissionVisible

/**
 * Holds no state of its own; every value shown comes from the supplied holders at composition
 * time.
 */
internal class DealEditorCooperationItem(
    private val contentFormat: MutableState<String>,
    private val amount: MutableState<String>,
    private val platformCommissionRate: MutableState<String>,
    private val rebateStatus: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        UnifiedEditorSection(title = "合作内容") {
            // The new format is written before the side effects run, so the commission check uses
            // the value just picked.
            EditorDropdownRow(
                label = "合作形式",
                value = contentFormat.readContentFormat(),
                options = formatOptions,
                onSelected = { selected ->
                    contentFormat.writeContentFormat(selected)
                    // "置换" resets the amount to 0; formats without commission clear the commission rate
                    if (selected == "置换") amount.writeAmount("0")
                    if (!selected.isCommissionVisible()) platformCommissionRate.writePlatformCommissionRate("")
                },
            )
            EditorSectionDivider()
            // This free-text row edits rebateStatus directly, with no validation or parsing.
            EditorTextRow(
                label = "规格",
                value = rebateStatus.readRebateStatus(),
                onValueChange = { rebateStatus.writeRebateStatus(it) },
                placeholder = "如：首发长文单篇",
            )
        }
    }
}
