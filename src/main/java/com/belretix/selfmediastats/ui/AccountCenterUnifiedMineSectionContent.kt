/*
 * Holds the two busy flags and the clear callback, and when invoked draws the body of the cloud
 * data section. The body is an explanatory note followed by a full-width outlined button with a
 * red border, and that button fires onClearRemoteDealsClick.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class AccountCenterUnifiedMineSectionContent(
    private val isBusy: Boolean,
    private val accountSyncState: AccountSyncUiState,
    private val onClearRemoteDealsClick: () -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The note and the button sit in their own Column with 16dp padding and 10dp spacing
        // between them.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                "清空后，同账号其他设备将不再拉取这些云端商单；本机商单会保留，可再次点击立即同步重新上云。",
                color = Color(0xFF65748B),
                style = MaterialTheme.typography.bodySmall
            )
            // Both flags must be false for the button to work. For example, isBusy false with
            // accountSyncState.isBusy true still disables it, so a clear cannot start while the
            // sync state reports busy.
            val enabled = !isBusy && !accountSyncState.isBusy
            // The label is the shared clearCloudDealsLabel content, so no label lambda is created
            // on each invocation.
            OutlinedButton(
                onClick = onClearRemoteDealsClick,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                enabled = enabled,
                shape = RoundedCornerShape(18.dp),
                border = BorderStroke(1.dp, Color(0xFFF2B4B4)),
                content = `ComposableSingletons$AccountGrowthScreensKt`.clearCloudDealsLabel
            )
        }
    }
}
