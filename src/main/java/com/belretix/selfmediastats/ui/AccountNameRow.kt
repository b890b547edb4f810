/*
 * Shows the given account name, unchanged, as a compact label-value row under a fixed label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

internal class AccountNameRow(
    private val accountName: String
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = "发布账号",
            value = accountName
        )
    }
}
