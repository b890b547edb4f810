/*
 * Shows and edits the creator accounts held in SelfMediaUiState. AccountMatrixScreen derives the
 * counts, the follower total and the platform filter from state.creatorAccounts on every
 * composition and lists only the filtered accounts. The editor dialog opens whenever
 * editingAccount holds an account and hands the edited copy to onAddAccount, for new and changed
 * accounts alike. The summary card, filter chip and list card draw the parts, and the editor keeps
 * its own field state per account.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.domain.cooperationPlatformOptions
import java.time.Duration
import java.time.Instant

/**
 * The creator accounts of the open self-media ledger: a summary, platform filters, the account
 * list, and an editor for adding or changing an account.
 */
@Composable
fun AccountMatrixScreen(
    state: SelfMediaUiState,
    padding: PaddingValues,
    onBack: () -> Unit,
    onAddAccount: (CreatorAccount) -> Unit,
    onRemoveAccount: (CreatorAccount) -> Unit,
) {
    // Null means no platform filter; remember keeps this and editingAccount across recompositions
    // only.
    val selectedPlatform = remember { mutableStateOf<String?>(null) }
    // It is passed to the list items and the add button, and the dialog below opens whenever it is
    // not null.
    val editingAccount = remember { mutableStateOf<CreatorAccount?>(null) }
    val accounts = state.creatorAccounts
    // Keys are the platform strings as stored; two accounts on one platform and one on another
    // give two entries, counted 2 and 1.
    val platformCounts = accounts.groupingBy { it.platform }.eachCount()
    // Summed over every account, not only the filtered ones, like the other summary figures.
    val totalFollowers = accounts.sumOf { it.followerCount }
    // Accounts changed within the last 30 days count as recently updated.
    val recentSince = Instant.now().minus(Duration.ofDays(30))
    // isAfter is strict, so an account updated exactly at the cutoff is not counted; the cutoff is
    // recomputed on each recomposition.
    val recentlyUpdated = accounts.count { it.updatedAt.isAfter(recentSince) }
    val visibleAccounts = selectedPlatform.value?.let { platform ->
        accounts.filter { it.platform == platform }
    } ?: accounts

    UnifiedMineScaffold(title = "账号矩阵", padding = padding, onBack = onBack) {
        item(content = AccountMatrixScreenSummaryItem(state, totalFollowers, recentlyUpdated))
        // With no accounts platformCounts is empty, so the filter row is left out.
        if (platformCounts.isNotEmpty()) {
            item { AccountMatrixFilterRow(state, platformCounts, selectedPlatform)(this) }
        }
        item(content = AccountMatrixScreenBoundAccountsRow(state))
        // Lazy list keys must be unique, so each accountUuid has to appear only once among the
        // visible accounts.
        items(
            count = visibleAccounts.size,
            key = { index -> visibleAccounts[index].accountUuid },
            itemContent = { index -> AccountListItem(visibleAccounts, onRemoveAccount, editingAccount)(this, index) },
        )
        item { AddAccountButton(editingAccount)(this) }
    }

    // Saving clears editingAccount before calling onAddAccount, so the dialog closes whether the
    // account was new or edited.
    editingAccount.value?.let { account ->
        CreatorAccountEditorDialog(
            account = account,
            onDismiss = { editingAccount.value = null },
            onSave = { edited ->
                editingAccount.value = null
                onAddAccount(edited)
            },
        )
    }
}

/**
 * Account count, follower total and how many accounts changed recently, side by side.
 */
@Composable
internal fun MineMatrixSummaryCard(
    accountCount: Int,
    totalFollowers: Long,
    recentlyUpdated: Int,
) {
    // Each metric gets weight 1, so the three columns split the width evenly whatever the length
    // of their text.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Row(
            modifier = Modifier.padding(vertical = SmjAppSpacing.space16),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            MatrixSummaryMetric("账号数", accountCount.toString(), Modifier.weight(1f))
            MatrixSummaryMetric("粉丝总数", totalFollowers.toString(), Modifier.weight(1f))
            MatrixSummaryMetric("近30天更新", recentlyUpdated.toString(), Modifier.weight(1f))
        }
    }
}

@Composable
private fun MatrixSummaryMetric(label: String, value: String, modifier: Modifier) {
    // The value sits above its label, both centred in the column.
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle, fontWeight = OemFontWeights.bold)
        Text(label, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
    }
}

/**
 * One platform filter chip; the selected chip is drawn in the brand colour.
 */
@Composable
internal fun MatrixPlatformFilter(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(SmjAppRadii.full),
        color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSurface,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space8),
            color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
            style = SmjAppTextStyles.label,
        )
    }
}

/**
 * One creator account with its platform, account id and follower count, and edit and delete actions.
 */
@Composable
internal fun CreatorAccountListCard(
    account: CreatorAccount,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // The test tag is built from the raw accountName, not from the fallback label shown for a
    // blank name.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("creator_account_${account.accountName}"),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
    ) {
        Row(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4)) {
                Text(
                    text = account.accountName.ifBlank { "未命名账号" },
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.cardTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Blank parts are dropped before joining, and the follower part is never blank. A
                // blank platform with id abc and 1200 followers gives abc · 粉丝 1200.
                Text(
                    text = listOf(account.platform, account.accountId, "粉丝 ${account.followerCount}")
                        .filter { it.isNotBlank() }
                        .joinToString(" · "),
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextButton(onClick = onEdit) { Text("编辑", color = SmjAppColors.actionPrimary) }
            TextButton(onClick = onDelete) { Text("删除", color = unifiedDanger) }
        }
    }
}

/**
 * Edits a new or an existing account. Saving needs an account name; the follower count takes
 * digits only.
 */
@Composable
private fun CreatorAccountEditorDialog(
    account: CreatorAccount,
    onDismiss: () -> Unit,
    onSave: (CreatorAccount) -> Unit,
) {
    // Every field is remembered with account as its key, so opening the editor for another account
    // resets all of them.
    val platform = remember(account) { mutableStateOf(account.platform) }
    val accountName = remember(account) { mutableStateOf(account.accountName) }
    val accountId = remember(account) { mutableStateOf(account.accountId) }
    val homepageUrl = remember(account) { mutableStateOf(account.homepageUrl) }
    // A count of zero or less starts as an empty field rather than a number; 350 starts as 350.
    val followers = remember(account) { mutableStateOf(account.followerCount.takeIf { it > 0 }?.toString().orEmpty()) }
    val note = remember(account) { mutableStateOf(account.note) }
    // An id of 0 picks the add title, any other id the edit title. Save stays disabled while the
    // name is blank. It trims every text field except the platform and stamps updatedAt with now,
    // so the account counts as recently updated. The follower field holds at most 12 digits, so
    // toLongOrNull returns null only for an empty field, which is saved as 0.
    GlassDialogScaffold(
        title = if (account.id == 0L) "添加账号" else "编辑账号",
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction("取消", onDismiss)
            GlassDialogPrimaryButton(
                "保存",
                enabled = accountName.value.isNotBlank(),
                onClick = {
                    onSave(
                        account.copy(
                            platform = platform.value,
                            accountName = accountName.value.trim(),
                            accountId = accountId.value.trim(),
                            homepageUrl = homepageUrl.value.trim(),
                            followerCount = followers.value.toLongOrNull() ?: 0L,
                            note = note.value.trim(),
                            updatedAt = Instant.now(),
                        ),
                    )
                },
            )
        },
    ) {
        GlassDialogDropdownField(
            label = "平台",
            value = platform.value,
            options = cooperationPlatformOptions,
            onValueChange = { platform.value = it },
        )
        GlassDialogTextField(
            value = accountName.value,
            onValueChange = { accountName.value = it },
            label = "账号名称",
            modifier = Modifier
                .fillMaxWidth()
                .testTag("creator_account_name_field"),
            singleLine = true,
        )
        GlassDialogTextField(
            value = accountId.value,
            onValueChange = { accountId.value = it },
            label = "账号 ID",
            singleLine = true,
        )
        GlassDialogTextField(
            value = homepageUrl.value,
            onValueChange = { homepageUrl.value = it },
            label = "主页链接",
            singleLine = true,
        )
        // Non-digits are dropped and the text is cut to 12 characters; pasting 1,234,567 keeps
        // 1234567.
        GlassDialogTextField(
            value = followers.value,
            onValueChange = { value -> followers.value = value.filter(Char::isDigit).take(12) },
            label = "粉丝数",
            singleLine = true,
        )
        GlassDialogTextField(
            value = note.value,
            onValueChange = { note.value = it },
            label = "备注",
        )
    }
}
