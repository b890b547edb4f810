/*
 * Builds the cloud sync center as a lazy list inside UnifiedMineScaffold. The status row and the
 * sync button are always present, while the cloud data section and the logout button appear only
 * when a session exists. accountSyncStatusPresentation turns the session and the sync state into
 * the status row's title, subtitle, value text and retry flag. One busy flag, queried for both
 * logout operations, goes to the sync button, the cloud data section and the logout button.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belretix.selfmediastats.account.UserSession

/**
 * The cloud sync center: sync status, the manual sync button and, for a signed-in account, the
 * cloud deal cleanup and logout. [onPrepareSync] starts a manual sync (which may ask for a
 * strategy), [onSyncNow] retries a failed sync, [onClearRemoteDeals] asks to clear the cloud deals.
 */
@Composable
internal fun AccountCenterScreen(
    padding: PaddingValues,
    onBack: () -> Unit,
    authFlowStateHolder: AuthFlowViewModel,
    accountSession: UserSession?,
    authAvailable: Boolean,
    syncState: AccountSyncUiState,
    onPrepareSync: () -> Unit,
    onLogout: () -> Unit,
    onSyncNow: () -> Unit,
    onClearRemoteDeals: () -> Unit = {},
) {
    // The same flag reaches the sync, cloud data and logout items, so they all react to a running
    // Logout or RemoteLogout alike.
    val isBusy = authFlowStateHolder.isAnyAuthOperationBusy(AuthOperation.Logout, AuthOperation.RemoteLogout)
    val presentation = accountSyncStatusPresentation(accountSession, syncState)
    // Only Failed and Succeeded get their own colour; every other outcome, including
    // NeedsAttention, stays muted.
    val valueColor = when (syncState.outcome) {
        AccountSyncOutcome.Failed -> AccountSettingsDanger
        AccountSyncOutcome.Succeeded -> unifiedSuccess
        else -> AccountSettingsMuted
    }
    UnifiedMineScaffold(title = "云同步", padding = padding, onBack = onBack) {
        item(key = "account_center_status") {
            AccountSyncStatusItem(presentation, valueColor, onSyncNow)(this)
        }
        item(key = "account_center_sync") {
            // The third argument is true only when auth is available and a session exists, so a
            // signed-out user gets false even if auth works.
            SyncButtonItem(isBusy, syncState, authAvailable && accountSession != null, onPrepareSync)(this)
        }
        if (accountSession != null) {
            item(key = "account_center_cloud_data") {
                AccountCenterCloudDataSection(isBusy, syncState, onClearRemoteDeals)
            }
            item(key = "account_center_logout") {
                AccountCenterLogoutButtonItem(isBusy, onLogout)
            }
        }
    }
}

/**
 * A status message from the sync state replaces the default subtitle. The value checks run in
 * order, so being signed out wins over everything and a running sync wins over the last outcome.
 * For example, a session with isBusy true and outcome Failed shows 同步中 and no retry. The retry is
 * offered only when signed in, idle and Failed.
 */
private fun accountSyncStatusPresentation(
    session: UserSession?,
    state: AccountSyncUiState,
): AccountSyncStatusPresentation = AccountSyncStatusPresentation(
    title = "商单同步",
    subtitle = state.statusMessage ?: if (session != null) "新增或修改商单后会自动加入同步队列" else "未登录时，数据仅保存在当前设备",
    value = when {
        session == null -> "未登录"
        state.isBusy -> "同步中"
        state.outcome == AccountSyncOutcome.Succeeded -> "已同步"
        state.outcome == AccountSyncOutcome.NeedsAttention -> "需处理"
        state.outcome == AccountSyncOutcome.Failed -> "同步失败"
        else -> "待同步"
    },
    showRetryAction = session != null && !state.isBusy && state.outcome == AccountSyncOutcome.Failed,
)

/**
 * One status row; tapping it retries only when the presentation offers a retry.
 */
@Composable
internal fun AccountSyncStatusCard(
    presentation: AccountSyncStatusPresentation,
    valueColor: Color,
    onSyncRequested: () -> Unit,
) {
    SmjMineGroup {
        SmjMineRow(
            icon = SmjAppIcons.sync,
            title = presentation.title,
            subtitle = presentation.subtitle,
            value = presentation.value,
            valueColor = valueColor,
            divider = false,
            onClick = if (presentation.showRetryAction) onSyncRequested else null,
        )
    }
}
