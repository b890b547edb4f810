/*
 * Lists a publish-link document: each saved link appears as an item with dividers between them,
 * followed by any preserved history lines in one block under a caption. When there are no links
 * and no history lines, a placeholder is shown and nothing else renders.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.domain.PublishLinkDocument

@Composable
internal fun ColumnScope.PublishLinksSection(document: PublishLinkDocument) {
    if (document.links.isEmpty() && document.preservedLines.isEmpty()) {
        Text("暂无发布链接", color = unifiedTextSecondary)
        return
    }

    // With three links and no history, dividers appear after index 0 and 1; with history present,
    // a third divider follows index 2.
    document.links.forEachIndexed { index, link ->
        SavedPublishLinkItem(index = index, link = link)
        // The last link only gets a divider when history lines follow it.
        if (index < document.links.lastIndex || document.preservedLines.isNotEmpty()) {
            HorizontalDivider(color = SmjAppColors.borderSubtle)
        }
    }
    if (document.preservedLines.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
            Text("历史内容", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
            // History lines are joined with newlines into a single text block, so they render in
            // their stored order.
            Text(
                text = document.preservedLines.joinToString("\n"),
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.body,
            )
        }
    }
}
