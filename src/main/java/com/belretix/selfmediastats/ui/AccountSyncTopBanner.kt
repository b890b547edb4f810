package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The account sync banner at the top of the app: it shows while a sync runs and after a sync that
 * failed or left items to handle; tapping it opens the account screen.
 */
@Composable
internal fun AccountSyncTopBanner(
    accountSync: AccountSyncUiState,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val presentation = when {
        accountSync.isBusy -> SmjStatusFeedbackPresentation("云同步", accountSync.statusMessage ?: "已登录 · 正在同步")
        accountSync.outcome == AccountSyncOutcome.Failed ->
            SmjStatusFeedbackPresentation("同步失败", accountSync.statusMessage ?: "云同步失败，请稍后重试")
        accountSync.outcome == AccountSyncOutcome.NeedsAttention ->
            SmjStatusFeedbackPresentation("同步有待处理项", accountSync.statusMessage ?: "已登录 · 同步有待处理项")
        else -> return
    }
    SmjStatusBanner(
        presentation.title,
        presentation.message,
        SmjAppIcons.sync,
        modifier
            .statusBarsPadding()
            .padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space8)
            .clickable(onClick = onClick),
    )
}
