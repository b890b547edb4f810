package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.opportunities.Opportunity

/**
 * Only the button runs onClick. The card surface itself is not clickable.
 */
@Composable
private fun OpportunitySelfPromotionCard(onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("opportunity_self_promotion"),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.actionPrimarySoft,
        tonalElevation = 0.dp,
        shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
        border = null,
    ) {
        // The spacing here is tighter than OpportunityCard's.
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text(
                text = "推广",
                color = SmjAppColors.textLink,
                style = SmjAppTextStyles.caption,
            )
            Text(
                text = "用 Pro 管理更多商单",
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.bold,
                style = SmjAppTextStyles.cardTitle,
            )
            Text(
                text = "无限商单记录、跨设备恢复与月报趋势",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
            OpportunityActionButton(
                label = "查看 Pro 权益",
                primary = true,
                modifier = Modifier.fillMaxWidth(),
                onClick = onClick,
            )
        }
    }
}

@Composable
private fun OpportunityCard(
    opportunity: Opportunity,
    onClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SmjAppRadii.card))
            .clickable(onClick = onClick)
            .semantics(mergeDescendants = false) {
                role = Role.Button
                // The spoken label uses the same formatters as the visible fields below, so screen
                // readers hear the full title, content, period and budget even when the title or
                // content is cut off on screen. A field added to the card should be added here
                // too.
                contentDescription = "${opportunity.title}，合作内容${opportunity.content}，合作时间${formatOpportunityPeriod(opportunity)}，预算${formatOpportunityBudget(opportunity)}"
            },
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        tonalElevation = 0.dp,
        shadowElevation = SmjAppElevations.contentSurface,
        border = BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderSubtle),
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            // Long titles stop at two lines with an ellipsis. The full text is still in the
            // content description.
            Text(
                text = opportunity.title,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            OpportunityCardField("合作内容", opportunity.content, maxLines = 2)
            OpportunityCardField("合作时间", formatOpportunityPeriod(opportunity))
            OpportunityCardField("预算", formatOpportunityBudget(opportunity), emphasized = true)
        }
    }
}
