/*
 * Renders the optional contact field of the feedback form as a lazy-list item. The caller owns the
 * text and receives every edit through the callback. Input is disabled while a submission is in
 * progress.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Fields are read-only, so showing a changed contact or submitting flag needs a new instance.
 */
internal class UnifiedFeedbackContactItem(
    private val isSubmitting: Boolean,
    private val contact: String,
    private val onContactChanged: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("联系方式（选填）", style = MaterialTheme.typography.titleSmall, fontWeight = OemFontWeights.bold)
            // The field shows only what the caller passes back as contact. Pasting 100 characters
            // forwards the first 80, and they appear once the caller stores them.
            OutlinedTextField(
                value = contact,
                // Contact input is capped at 80 characters
                onValueChange = { onContactChanged(it.take(80)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSubmitting,
                placeholder = { Text("手机号或微信，便于我们回复") },
                singleLine = true,
                shape = RoundedCornerShape(18.dp)
            )
        }
    }
}
