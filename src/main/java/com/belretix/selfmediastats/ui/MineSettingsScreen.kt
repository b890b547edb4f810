/*
 * Builds the Mine tab's settings page as a lazy list of sections inside UnifiedMineScaffold. Each
 * row navigates through its callback, except privacy mode, which toggles a switch, and the last
 * row of each section turns its divider off. privacyAmount is the masking rule for amounts. For
 * example, with privacy mode on and hidden keys {"income"}, key "income" gives "****" and
 * "expense" keeps its text; with an empty set, both are masked.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.data.ReportAmountPreference
import java.time.format.DateTimeFormatter

/**
 * One formatter shared by both reminder rows. The pattern is 24-hour with zero padding, so a time
 * of 7:05 in the evening reads 19:05.
 */
private val settingsTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * An amount as privacy mode shows it: masked while the mode is on, when [key] is one of the hidden
 * amount keys or no key is chosen (every amount is hidden then).
 */
internal fun SelfMediaUiState.privacyAmount(key: String, text: String): String =
    if (privacyModeEnabled && (hiddenPrivacyAmountKeys.isEmpty() || key in hiddenPrivacyAmountKeys)) "****" else text

/**
 * Settings of the Mine tab: account, device lock, the two reminders, privacy mode, and the report
 * basis with data management.
 */
@Composable
fun MineSettingsScreen(
    settingsState: SelfMediaUiState,
    padding: PaddingValues,
    onBack: () -> Unit,
    onOpenAccountSettings: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenSecurity: () -> Unit,
    onOpenDeadlineReminder: () -> Unit,
    onOpenCheckInReminder: () -> Unit,
    onSetPrivacyModeEnabled: (Boolean) -> Unit,
    onSetHiddenPrivacyAmountKeys: (Set<String>) -> Unit,
    onOpenDataManagement: () -> Unit,
    onReportAmountPreferenceChanged: (ReportAmountPreference) -> Unit,
) {
    // Read once, so both reminder rows render from the same settings value.
    val reminders = settingsState.reminderSettings
    UnifiedMineScaffold(title = "设置", padding = padding, onBack = onBack) {
        item {
            UnifiedMineSection(title = "账号") {
                UnifiedMineRow(icon = SmjAppIcons.profile, title = "账号资料", onClick = onOpenAccountSettings)
                UnifiedMineRow(icon = SmjAppIcons.sync, title = "账号与同步", showDivider = false, onClick = onOpenAccount)
            }
        }
        item {
            UnifiedMineSection(title = "安全") {
                UnifiedMineRow(icon = SmjAppIcons.lock, title = "设备锁", showDivider = false, onClick = onOpenSecurity)
            }
        }
        item {
            UnifiedMineSection(title = "提醒") {
                // Shows the formatted time only while the reminder is enabled. A disabled reminder
                // shows the fixed off label, whatever time is stored.
                UnifiedMineRow(
                    icon = SmjAppIcons.notification,
                    title = "交稿提醒",
                    value = if (reminders.deadlineEnabled) settingsTimeFormatter.format(reminders.deadlineTime) else "已关闭",
                    onClick = onOpenDeadlineReminder,
                )
                UnifiedMineRow(
                    icon = SmjAppIcons.calendar,
                    title = "每日打卡提醒",
                    value = if (reminders.checkInEnabled) settingsTimeFormatter.format(reminders.checkInTime) else "已关闭",
                    showDivider = false,
                    onClick = onOpenCheckInReminder,
                )
            }
        }
        item {
            UnifiedMineSection(title = "隐私") {
                // The switch is hoisted: checked mirrors privacyModeEnabled and each new value
                // goes straight to onSetPrivacyModeEnabled, so it only moves once the caller
                // updates the state. The test tag lets UI tests find it.
                UnifiedMineRow(
                    icon = SmjAppIcons.visibilityOff,
                    title = "隐私模式",
                    subtitle = "开启后隐藏金额",
                    showDivider = false,
                    trailing = {
                        Switch(
                            checked = settingsState.privacyModeEnabled,
                            onCheckedChange = onSetPrivacyModeEnabled,
                            modifier = Modifier.testTag("privacy_mode_switch"),
                        )
                    },
                )
            }
        }
        // MineSettingsListItem is built from the state and two callbacks, then invoked with this
        // item's scope to render the remaining rows.
        item { MineSettingsListItem(settingsState, onReportAmountPreferenceChanged, onOpenDataManagement)(this) }
    }
}
