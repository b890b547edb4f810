/*
 * Builds the logout area of account settings as one lazy list item. A column holds a full-width
 * outlined logout button, a muted note below it and a delete-account text action, all spaced
 * evenly. The single isBusy flag disables both the button and the delete action. It also chooses
 * the button's text through LogoutButtonLabel.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

internal class LogoutSection(
    private val isBusy: Boolean,
    private val onLogout: () -> Unit,
    private val onDeleteAccount: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            horizontalAlignment = Alignment.Start,
        ) {
            // The test tag lets UI tests find this button, and its height uses the shared
            // touch-target size. Disabled content uses the muted color at half alpha, so the busy
            // state looks inactive. The label is built fresh with the current isBusy and invoked
            // in the button's RowScope.
            OutlinedButton(
                onClick = onLogout,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget)
                    .testTag("account_settings_logout"),
                enabled = !isBusy,
                shape = RoundedCornerShape(SmjAppRadii.full),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AccountSettingsText,
                    disabledContentColor = AccountSettingsMuted.copy(alpha = 0.5f),
                ),
                border = BorderStroke(1.dp, AccountSettingsBorder),
                content = { LogoutButtonLabel(isBusy)(this) },
            )
            // The note says that logging out keeps the local ledger on this device. It is shown
            // whatever the busy state is.
            Text(
                text = "退出登录不会删除本机账本",
                modifier = Modifier.fillMaxWidth(),
                color = AccountSettingsMuted,
                style = SmjAppTextStyles.micro,
            )
            // Uses the same !isBusy condition as the logout button, so neither action can be
            // triggered while isBusy is true.
            AccountSettingsDeleteTextAction(
                enabled = !isBusy,
                onClick = onDeleteAccount,
            )
        }
    }
}
