/*
 * Renders a full-width, 48 dp tall outlined button as one lazy list row, and hands its click
 * straight to the callback given at construction. The class keeps no state, so every composition
 * draws the same edit icon and label.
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

class PublishLinksEditItem(private val onPublishLinksEdit: () -> Unit) {
    @Composable
    fun LazyItemScope.Content() {
        OutlinedButton(
            onClick = onPublishLinksEdit,
            modifier = Modifier.fillMaxWidth().height(48.dp),
        ) {
            // contentDescription is null, so accessibility services treat the icon as decorative
            // and announce only the text label beside it.
            Icon(
                imageVector = Icons.Outlined.Edit,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.size(8.dp))
            Text("编辑发布链接")
        }
    }
}
