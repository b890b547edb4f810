/*
 * Lays out the inline project detail page as one vertically scrolling column whose sections come
 * from composable slots supplied by the caller. usesProjectDetailBodyScaffold reports whether a
 * presentation uses this layout, and it is true only for InlineDetail. The scaffold itself fixes
 * the sections' top-to-bottom order, padding and gaps.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 详情页正文 section 的拥有者。
 */
fun usesProjectDetailBodyScaffold(
    presentation: ProjectEditorPresentation,
): Boolean =
    presentation == ProjectEditorPresentation.InlineDetail

/**
 * 详情页滚动容器与分节顺序。
 */
@Composable
fun ProjectDetailBodyScaffold(
    modifier: Modifier = Modifier,
    bottomSpacing: Dp,
    finance: @Composable ColumnScope.() -> Unit,
    progress: @Composable ColumnScope.() -> Unit,
    basicInfo: @Composable ColumnScope.() -> Unit,
    execution: @Composable ColumnScope.() -> Unit,
    cooperation: @Composable ColumnScope.() -> Unit,
    timeline: @Composable ColumnScope.() -> Unit,
    delivery: @Composable ColumnScope.() -> Unit,
    notes: @Composable ColumnScope.() -> Unit,
    receipts: @Composable ColumnScope.() -> Unit,
    section: @Composable ColumnScope.() -> Unit = {},
    deleteAction: @Composable ColumnScope.() -> Unit,
) {
    // Scroll is applied before padding, so the padding scrolls with the content. A slot that emits
    // nothing adds no child and therefore no 14.dp gap.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(
                horizontal = SmjAppSpacing.space20,
                vertical = SmjAppSpacing.space16,
            ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The slots are called in this fixed order, so the order of sections on screen is set here
        // and not by callers.
        finance()
        progress()
        basicInfo()
        execution()
        cooperation()
        timeline()
        delivery()
        notes()
        receipts()
        // section defaults to an empty block, so callers may omit it; whatever it emits sits just
        // above the delete action.
        section()
        deleteAction()

        // Leaves bottomSpacing of extra room after the last section, beyond the column's own
        // bottom padding.
        Spacer(modifier = Modifier.height(bottomSpacing))
    }
}
