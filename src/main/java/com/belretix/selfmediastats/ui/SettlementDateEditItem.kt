/*
 * Draws a full-width, 48 dp tall outlined button as one lazy list row; a tap calls the
 * onSettlementDateEdit callback passed in. The class holds no state of its own, so the button
 * itself changes nothing.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SettlementDateEditItem(private val onSettlementDateEdit: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        OutlinedButton(
            onClick = onSettlementDateEdit,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) {
            Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            // The 8 dp spacer separates the 18 dp edit icon from the label inside the button's
            // content row.
            Spacer(Modifier.size(8.dp))
            Text("编辑结算日期")
        }
    }
}
