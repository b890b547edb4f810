/*
 * Draws a full-width, 48dp outlined logout button with a light red border. Its label comes from
 * LogoutButtonLabel, which gets the same busy flag.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.AccountCenterLogoutButtonItem(
    isBusy: Boolean,
    onLogout: () -> Unit
) {
    // While isBusy is true the button is disabled, so taps never reach onLogout. The label is
    // called with the button's RowScope as its argument.
    OutlinedButton(
        onClick = onLogout,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        enabled = !isBusy,
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, Color(0xFFF2B4B4)),
        content = { LogoutButtonLabel(isBusy)(this) }
    )
}
