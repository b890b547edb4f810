/*
 * Renders a full-width sync button as a lazy-list item that is enabled only when neither isBusy
 * nor the account sync state is busy and cloud sync is configured.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SyncButtonItem(
    private val isBusy: Boolean,
    private val accountSyncState: AccountSyncUiState,
    private val cloudConfigured: Boolean,
    private val onSyncRequested: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Button(
            onClick = onSyncRequested,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = !isBusy && !accountSyncState.isBusy && cloudConfigured,
            shape = RoundedCornerShape(18.dp)
        ) {
            // The label follows only accountSyncState.isBusy, so when isBusy alone is true the
            // button is disabled but still reads 立即同步.
            Text(if (accountSyncState.isBusy) "处理中..." else "立即同步", fontWeight = OemFontWeights.bold)
        }
    }
}
