package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics

@Composable
private fun OpportunityCardProfileLoading() {
    // The row is kept at least one touch target tall even though it holds no control, and it
    // carries its own spoken description.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget)
            .semantics { contentDescription = "正在加载默认名片" },
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(SmjAppSizes.iconDefault),
            color = SmjAppColors.actionPrimary,
            strokeWidth = SmjAppSizes.borderHairline
        )
        Text(
            text = "正在加载默认名片…",
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.body
        )
    }
}

/**
 * The message is shown as given, and onRetry runs on every tap of the full-width retry button.
 */
@Composable
private fun OpportunityCardProfileLoadError(
    message: String,
    onRetry: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        Text(
            text = message,
            color = SmjAppColors.stateDanger,
            style = SmjAppTextStyles.body,
            modifier = Modifier.semantics {
                // Marking the text as an error lets accessibility services announce the message as
                // an error rather than as plain text.
                error(message)
            }
        )
        OpportunityActionButton(
            label = "重新加载",
            primary = false,
            modifier = Modifier.fillMaxWidth(),
            onClick = onRetry
        )
    }
}
