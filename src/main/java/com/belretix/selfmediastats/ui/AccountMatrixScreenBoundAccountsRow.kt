/*
 * Builds the header row of the bound-accounts section of a lazy list, with a title on the left and
 * an account count on the right. SpaceBetween pushes the two texts to opposite edges, and
 * CenterVertically keeps them level when their text styles differ in height.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal fun AccountMatrixScreenBoundAccountsRow(
    state: SelfMediaUiState
): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = (Alignment.CenterVertically),
    ) {
        Text("已绑定账号", fontWeight = OemFontWeights.bold, style = MaterialTheme.typography.titleMedium)
        // The count is creatorAccounts.size read from state, so an empty list shows 0 rather than
        // hiding the label.
        Text("共 ${state.creatorAccounts.size} 个", color = SmjAppColors.actionPrimary, fontWeight = OemFontWeights.medium, style = SmjAppTextStyles.caption)
    }
}
