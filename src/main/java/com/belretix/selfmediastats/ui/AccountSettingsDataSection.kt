/*
 * Groups the change-password and export actions under one titled account settings section, drawn
 * as a single lazy list item.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AccountSettingsDataSection(
    private val onChangePassword: () -> Unit,
    private val onExport: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        AccountSettingsSection(title = "账号与数据") {
            // Stacks the two actions vertically in the order shown. Each callback is passed
            // through unchanged as its action's click handler.
            Column {
                ChangePasswordAction(
                    onClick = onChangePassword,
                )
                ExportAction(
                    onClick = onExport,
                )
            }
        }
    }
}
