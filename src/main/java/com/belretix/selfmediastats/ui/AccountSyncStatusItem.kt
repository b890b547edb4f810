/*
 * Adapts the sync status card to a lazy-list item: the presentation, value colour and sync
 * callback are captured at construction and passed straight through when invoked.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class AccountSyncStatusItem(
    private val syncPresentation: AccountSyncStatusPresentation,
    private val syncValueColor: Color,
    private val onSyncRequested: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AccountSyncStatusCard(
            presentation = syncPresentation,
            valueColor = syncValueColor,
            onSyncRequested = onSyncRequested
        )
    }
}
