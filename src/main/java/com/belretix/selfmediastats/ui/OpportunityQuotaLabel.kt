/*
 * Renders a quota line as link-coloured label text, padded with the space12 spacing token
 * horizontally and space8 vertically.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.belretix.selfmediastats.opportunities.OpportunityQuota
import com.belretix.selfmediastats.opportunities.opportunityQuotaCopy

/**
 * The quota may be null and is handed unchanged to opportunityQuotaCopy, which chooses the
 * wording, so this class has no null branch of its own.
 */
internal class OpportunityQuotaLabel(
    private val quota: OpportunityQuota?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke()  {
        Text(
            text = opportunityQuotaCopy(quota),
            modifier = Modifier.padding(
                horizontal = SmjAppSpacing.space12,
                vertical = SmjAppSpacing.space8,
            ),
            color = SmjAppColors.textLink,
            style = SmjAppTextStyles.label,
        )
    }
}
