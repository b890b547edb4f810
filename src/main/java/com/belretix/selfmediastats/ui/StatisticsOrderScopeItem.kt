/*
 * Draws one full-width, 42dp strip on a soft rounded background, showing a scope label with an
 * optional secondary label beside it. Content extends LazyItemScope, so it is called from inside a
 * lazy list item, and the strip is tagged StatisticsOrderScope for tests.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class StatisticsOrderScopeItem(
    private val scopePrimary: String,
    private val scopeSecondary: String
) {
    @Composable
    fun LazyItemScope.Content() {
        // Background comes before padding, so the soft fill also covers the horizontal padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .background(SmjAppColors.actionPrimarySoft, RoundedCornerShape(SmjAppRadii.card))
                .testTag("StatisticsOrderScope")
                .padding(horizontal = SmjAppSpacing.space12),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the primary text only the space left after the secondary text, so
            // long primary labels are cut with an ellipsis on one line.
            Text(
                scopePrimary,
                color = SmjAppColors.actionPrimary,
                style = SmjAppTextStyles.label,
                fontWeight = OemFontWeights.bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // Blank or empty secondary text is skipped entirely, which leaves the primary text the
            // whole row.
            if (scopeSecondary.isNotBlank()) {
                Text(
                    scopeSecondary,
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.micro,
                    maxLines = 1
                )
            }
        }
    }
}
