/*
 * Draws collapsible title-and-body help rows in a column, with expansion driven by one shared
 * state holding the title of the open row. Each tap writes that state. The recomposition that
 * follows recomputes which row shows its body and which icon each header uses. Thin dividers
 * separate neighbouring rows.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The caller owns expanded, so it chooses the initially open row and keeps the selection across
 * recompositions. An empty rows list draws nothing.
 */
@Composable
internal fun ColumnScope.UnifiedHelpRowsSection(
    rows: List<Pair<String, String>>,
    expanded: MutableState<String>
) {
    rows.forEachIndexed { index, (title, body) ->
        val isExpanded = expanded.value == title
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // Tapping an open row collapses it; tapping another opens that one
                .clickable { expanded.value = if (isExpanded) "" else title },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 15.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = OemFontWeights.semiBold
                )
                // Icon, content description and tint all follow isExpanded, and the tint switches
                // to the primary colour while the row is open.
                Icon(
                    if (isExpanded) SmjAppIcons.collapse else SmjAppIcons.expand,
                    contentDescription = if (isExpanded) "收起" else "展开",
                    modifier = Modifier.size(SmjAppSizes.iconCompact),
                    tint = if (isExpanded) unifiedAppPrimary else SmjAppColors.iconSecondary
                )
            }
            if (isExpanded) {
                Text(
                    body,
                    modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 32.dp, bottom = 15.dp),
                    color = unifiedTextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Dividers go only between rows. With three rows, indexes 0 and 1 get one, and index 2
            // (lastIndex) does not.
            if (index < rows.lastIndex) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = unifiedBorder
                )
            }
        }
    }
}
