package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belretix.selfmediastats.opportunities.Opportunity

// Summary card for one opportunity: its title and when it was published.
@Composable
private fun OpportunitySummaryCard(opportunity: Opportunity) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
        border = BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderSubtle),
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            horizontalAlignment = Alignment.Start,
        ) {
            // The summary heading uses sectionTitle, while detail sections use cardTitle for
            // theirs.
            Text(
                text = opportunity.title,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.sectionTitle,
            )
            // The caption always starts with the fixed prefix marking the post as published by an
            // administrator, followed by the publish time from formatOpportunityPublishedAt.
            Text(
                text = "管理员发布 · ${formatOpportunityPublishedAt(opportunity)}",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.caption,
            )
        }
    }
}

// Titled detail section; a subtle section uses the subtle background colour.
@Composable
private fun OpportunityDetailSection(
    title: String,
    body: String,
    subtle: Boolean = false,
) {
    // Unlike the summary card, detail sections draw no hairline border, only the shadow; the
    // subtle flag changes just the fill colour.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = if (subtle) SmjAppColors.backgroundSubtle else SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        // Padding and spacing match the summary card, so both card kinds share the same inner
        // layout.
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
            )
            Text(
                text = body,
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
        }
    }
}
