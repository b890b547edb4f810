/*
 * Builds the account settings list from UnifiedMineScaffold items in a fixed order: a profile
 * block with avatar, nickname editor and phone row, then the data section, then an optional
 * message line, then the logout section. The nickname draft is local and leaves the screen only
 * through onUpdateName. Every other action is forwarded unchanged to a callback. The saving flag
 * is threaded through to hold back input while work runs. The small row and button composables
 * below each bind a fixed icon, title or test tag to a click callback.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.belretix.selfmediastats.account.UserSession

/**
 * Account settings: avatar, nickname and phone, then password and export, then logout and account
 * deletion. Logout and deletion only ask for confirmation through their callbacks.
 */
@Composable
internal fun AccountSettingsScreen(
    session: UserSession,
    displayName: String,
    avatarUri: String,
    padding: PaddingValues,
    saving: Boolean,
    message: String?,
    onBack: () -> Unit,
    onPickAvatar: () -> Unit,
    onUpdateName: (String) -> Unit,
    onOpenPhoneRebind: () -> Unit,
    onOpenPasswordChange: () -> Unit,
    onOpenDataExport: () -> Unit,
    onDeleteAccount: () -> Unit,
    onLogout: () -> Unit,
) {
    // The draft restarts from the saved name whenever that name changes.
    var nameDraft by rememberSaveable(displayName) { mutableStateOf(displayName) }
    // Each block is added with its own stable key, so the list keeps items apart when the optional
    // message item appears or disappears.
    UnifiedMineScaffold(title = "账号设置", padding = padding, onBack = onBack) {
        item(key = "account_settings_profile") {
            AccountSettingsSection(title = "个人资料") {
                // While saving, the row gets null instead of onPickAvatar as its click handler, so
                // a second pick is not offered mid-save.
                SmjMineRow(
                    icon = SmjAppIcons.camera,
                    title = "头像",
                    onClick = if (saving) null else onPickAvatar,
                    trailing = if (avatarUri.isBlank()) {
                        null
                    } else {
                        {
                            AsyncImage(
                                model = avatarUri,
                                contentDescription = "当前头像",
                                modifier = Modifier
                                    .size(36.dp)
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    },
                )
                Column(
                    modifier = Modifier.padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space8),
                    verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                ) {
                    // Input is cut to its first 20 characters on every change, so a pasted
                    // 25-character name keeps only 20.
                    OutlinedTextField(
                        value = nameDraft,
                        onValueChange = { nameDraft = it.take(20) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("account_settings_nickname"),
                        enabled = !saving,
                        label = { Text("昵称") },
                        singleLine = true,
                        shape = RoundedCornerShape(SmjAppRadii.card),
                    )
                    // Enabled only when the trimmed draft is non-blank and differs from the saved
                    // name. For example, with displayName "Ann", a draft of " Ann " trims to "Ann"
                    // and leaves the button off. The trimmed text is what gets sent.
                    TextButton(
                        onClick = { onUpdateName(nameDraft.trim()) },
                        modifier = Modifier
                            .heightIn(min = SmjAppSizes.touchTarget)
                            .testTag("account_settings_nickname_save"),
                        enabled = !saving && nameDraft.isNotBlank() && nameDraft.trim() != displayName,
                    ) {
                        Text("保存昵称", color = AccountSettingsBlue)
                    }
                }
                // Shows the session's phone as the row value and, like the avatar row, has no
                // click handler while saving.
                SmjMineRow(
                    icon = SmjAppIcons.device,
                    title = "换绑手机号",
                    value = session.phone,
                    divider = false,
                    onClick = if (saving) null else onOpenPhoneRebind,
                )
            }
        }
        // AccountSettingsDataSection is called with the two navigation callbacks, and its result
        // is invoked on this item's scope.
        item(key = "account_settings_data") { AccountSettingsDataSection(onOpenPasswordChange, onOpenDataExport)(this) }
        // The message item exists only for a non-null, non-blank message, so an empty or
        // whitespace string adds no row.
        if (!message.isNullOrBlank()) {
            item(key = "account_settings_message") {
                Text(
                    text = message,
                    modifier = Modifier.testTag("account_settings_message"),
                    color = AccountSettingsMuted,
                    style = SmjAppTextStyles.caption,
                )
            }
        }
        // The logout section receives the saving flag together with both the logout and the
        // deletion callbacks.
        item(key = "account_settings_logout") { LogoutSection(saving, onLogout, onDeleteAccount)(this) }
    }
}

/**
 * Thin wrapper that gives the account pages a titled SmjMineSection holding the caller's column
 * content.
 */
@Composable
internal fun AccountSettingsSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    SmjMineSection(title = title, content = content)
}

@Composable
internal fun ChangePasswordAction(onClick: () -> Unit) {
    SmjMineRow(icon = SmjAppIcons.lock, title = "修改密码", onClick = onClick)
}

/**
 * Unlike the password row, this row draws no divider.
 */
@Composable
internal fun ExportAction(onClick: () -> Unit) {
    SmjMineRow(icon = SmjAppIcons.download, title = "导出数据", divider = false, onClick = onClick)
}

/**
 * The low-key text entry point for account deletion under the logout button.
 */
@Composable
internal fun AccountSettingsDeleteTextAction(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Carries a fixed test tag and keeps at least the shared touch-target height, although its
    // text is caption-sized.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .heightIn(min = SmjAppSizes.touchTarget)
            .testTag("account_settings_delete"),
    ) {
        Text("注销账号", color = AccountSettingsDanger, style = SmjAppTextStyles.caption)
    }
}
