/*
 * Collects the current and new password in a three-field form inside UnifiedMineScaffold and hands
 * them to onSubmit. The screen owns only the drafts; the saving flag and any message come from the
 * caller. The drafts are kept with rememberSaveable, so they survive recreation. The same saving
 * flag disables the fields and swaps the button label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Change password: current password, new password and its confirmation. Submitting passes the
 * current and the new password, in that order; it is enabled once all three are filled and the
 * confirmation matches.
 */
@Composable
internal fun ChangeAccountPasswordScreen(
    padding: PaddingValues,
    saving: Boolean,
    message: String?,
    onBack: () -> Unit,
    onSubmit: (String, String) -> Unit,
) {
    // Saved without a key, so a new message or saving state never resets the drafts.
    var currentPassword by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmation by rememberSaveable { mutableStateOf("") }
    // No length or strength rule applies here: any non-empty pair passes when the confirmation
    // matches exactly, with no trimming. For example, "abc" against "abc " keeps the button off.
    val canSubmit = !saving &&
        currentPassword.isNotEmpty() &&
        newPassword.isNotEmpty() &&
        newPassword == confirmation
    UnifiedMineScaffold(title = "修改密码", padding = padding, onBack = onBack) {
        item(key = "change_password_form") {
            SmjMineGroup {
                // imePadding keeps the form clear of the on-screen keyboard.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .imePadding()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Each of the three fields keeps at most 32 characters of what is typed or
                    // pasted.
                    AccountPasswordField(
                        label = "当前密码",
                        value = currentPassword,
                        enabled = !saving,
                        onValueChange = { currentPassword = it.take(32) },
                        modifier = Modifier.testTag("change_password_current"),
                    )
                    AccountPasswordField(
                        label = "新密码",
                        value = newPassword,
                        enabled = !saving,
                        onValueChange = { newPassword = it.take(32) },
                        modifier = Modifier.testTag("change_password_new"),
                    )
                    AccountPasswordField(
                        label = "确认新密码",
                        value = confirmation,
                        enabled = !saving,
                        onValueChange = { confirmation = it.take(32) },
                        modifier = Modifier.testTag("change_password_confirmation"),
                    )
                    // Any non-blank message is drawn in the danger colour, whatever its content.
                    if (!message.isNullOrBlank()) {
                        Text(
                            text = message,
                            color = AccountSettingsDanger,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The confirmation is not passed on; it only gates canSubmit.
                    Button(
                        onClick = { onSubmit(currentPassword, newPassword) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp)
                            .testTag("change_password_submit"),
                        enabled = canSubmit,
                        shape = RoundedCornerShape(SmjAppRadii.card),
                        colors = ButtonDefaults.buttonColors(containerColor = AccountSettingsBlue)
                    ) {
                        // The label flips while saving, and the same flag disables the button
                        // through canSubmit.
                        Text(if (saving) "提交中..." else "确认修改")
                    }
                }
            }
        }
    }
}
