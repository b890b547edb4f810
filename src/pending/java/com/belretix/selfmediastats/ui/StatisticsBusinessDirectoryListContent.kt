/*
 * Renders the business rows of one dimension as a lazy list: a header holding the sort choice,
 * then one clickable row per entry. The available width and the font scale decide whether the
 * header and the rows use the adaptive layout, and a click hands back the row's name.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag

/**
 * Rows appear in the given order; selectedSort only reaches the header, so the caller must pass
 * sortedRows already sorted to match it.
 */
@Composable
private fun StatisticsBusinessDirectoryListContent(
    dimension: AnnualBusinessDimension,
    listState: LazyListState,
    selectedSort: MutableState<StatisticsBusinessSort>,
    sortedRows: List<AnnualBusinessBreakdownRow>,
    onRowClick: (String) -> Unit
) {
    // The box exposes maxWidth, the measured width fed into the layout decision below.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Computed once, so the header and every row share the same layout choice.
        val adaptiveLayout = annualUsesAdaptiveLayout(
            availableWidth = maxWidth,
            fontScale = LocalDensity.current.fontScale
        )
        // The dimension name in the test tag tells one directory's list apart from another's.
        LazyColumn(
            Modifier
                .fillMaxSize()
                .testTag("statistics_business_directory_list:${dimension.name}"),
            state = listState
        ) {
            item(key = "statistics-business-header:${dimension.name}") {
                BusinessDirectoryHeader(
                    dimension = dimension,
                    selectedSort = selectedSort,
                    adaptiveLayout = adaptiveLayout
                )
            }
            // Row names serve as item keys, and LazyColumn rejects duplicate keys, so the names in
            // sortedRows must be distinct.
            items(
                items = sortedRows,
                key = { it.name }
            ) { row ->
                BusinessDirectoryRow(
                    row = row,
                    dimension = dimension,
                    adaptiveLayout = adaptiveLayout,
                    onClick = { onRowClick(row.name) }
                )
            }
        }
    }
}
