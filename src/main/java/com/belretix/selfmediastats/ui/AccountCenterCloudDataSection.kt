/*
 * Renders the cloud-deal cleanup block as a unified mine section. It forwards the busy flag, sync
 * state and clear callback to AccountCenterUnifiedMineSectionContent, which draws the body in the
 * section's column scope.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AccountCenterCloudDataSection(
    isBusy: Boolean,
    accountSyncState: AccountSyncUiState,
    onClearRemoteDealsClick: () -> Unit
) {
    // 当前账号的云端商单清理区块
    UnifiedMineSection(
        title = "云端数据管理",
        subtitle = "只影响当前账号的云端商单同步数据，本机商单不会被删除。",
        { AccountCenterUnifiedMineSectionContent(isBusy, accountSyncState, onClearRemoteDealsClick)(this) }
    )
}
