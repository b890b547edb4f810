/*
 * Lays out the security-lock notice inside a card column: three fixed lines of text, then an
 * optional status line taken from lockMessage, drawn in the theme's primary color with semi-bold
 * weight.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SecurityLockMessageCardContent(
    private val lockMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The 16 dp padding and 6 dp gaps set the inner spacing of the card for every line below.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = "本地密码，不会上云",
                fontWeight = OemFontWeights.bold,
                color = Color(0xFF5E7390)
            )
            Text(
                text = "换设备登录同一账号后，需要在新设备重新开启并设置密码。",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF65748B)
            )
            // This line gets its own color, unlike the two lines above, so it stands apart from
            // them.
            Text(
                text = "关闭安全锁会清空当前设备密码。",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFFF97316)
            )
            // Only a non-blank message adds a line: null, empty or whitespace-only values such as
            // "  " are skipped, so the column then ends after the three fixed lines.
            lockMessage.value?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = OemFontWeights.semiBold
                )
            }
        }
    }
}
