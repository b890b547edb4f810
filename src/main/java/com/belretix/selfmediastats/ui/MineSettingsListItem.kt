/*
 * Draws the report-and-data settings group: a selector for the report amount preference read from
 * the UI state, a divider, then a data-management row. Choices and taps leave only through the two
 * callbacks; the item changes no state itself.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belretix.selfmediastats.data.ReportAmountPreference

internal class MineSettingsListItem(
    private val state: SelfMediaUiState,
    private val onReportAmountPreferenceChanged: (ReportAmountPreference) -> Unit,
    private val onDataManagementClick: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        UnifiedMineSection(
            title = "报表与数据",
        ) {
            ReportAmountPreferenceSelector(
                selected = state.reportAmountPreference,
                onSelected = onReportAmountPreferenceChanged,
            )
            // Inset divider between the selector and the row below; that row turns off its own
            // divider because it is last in the group.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = SmjAppSpacing.space16),
                color = SmjAppColors.borderSubtle,
            )
            UnifiedMineRow(
                icon = SmjAppIcons.matrix,
                title = "数据管理",
                showDivider = false,
                onClick = onDataManagementClick,
            )
        }
    }
}
