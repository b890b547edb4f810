package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import com.belretix.selfmediastats.opportunities.OpportunityApplicationStatus
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary

@Composable
private fun OpportunityApplicationCard(
    summary: OpportunitySubmissionSummary,
    onClick: () -> Unit,
) {
    val displayStatus = summary.displayStatus
    // The label is computed once and shared by the spoken summary and the tag so they cannot
    // disagree.
    val statusLabel = opportunityApplicationStatusLabel(displayStatus)
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("opportunity_application_${summary.id}")
            .semantics(mergeDescendants = false) {
                // The spoken summary uses the same formatters as the visible fields below, so what
                // is read aloud matches what is shown; keep the two in step when adding a field.
                contentDescription = buildString {
                    append(summary.opportunity.title)
                    append("，投递时间")
                    append(formatOpportunitySubmittedAt(summary.submittedAt))
                    append("，合作时间")
                    append(formatOpportunityApplicationPeriod(summary.opportunity))
                    append("，预算")
                    append(formatOpportunityApplicationBudget(summary.opportunity))
                    append("，状态")
                    append(statusLabel)
                }
                // The state note is set only for cards that cannot open, and those cards also get
                // a null onClick, so they are announced and rendered as not clickable.
                if (!summary.canOpenPublicDetail) {
                    stateDescription = "已下架，无法打开商机详情"
                }
            },
        onClick = if (summary.canOpenPublicDetail) onClick else null,
        padding = PaddingValues(SmjAppSpacing.space20),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text(
                text = summary.opportunity.title,
                modifier = Modifier.weight(1f),
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            SmjStatusTag(
                text = statusLabel,
                tone = when (displayStatus) {
                    OpportunityApplicationStatus.Pending -> SmjStatusTone.Warning
                    OpportunityApplicationStatus.Contacted -> SmjStatusTone.Success
                    OpportunityApplicationStatus.Unpublished -> SmjStatusTone.Neutral
                },
            )
        }
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
        OpportunityCardField(
            label = "投递时间",
            value = formatOpportunitySubmittedAt(summary.submittedAt),
        )
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
        OpportunityCardField(
            label = "合作时间",
            value = formatOpportunityApplicationPeriod(summary.opportunity),
        )
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
        OpportunityCardField(
            label = "预算",
            value = formatOpportunityApplicationBudget(summary.opportunity),
            highlight = true,
        )
    }
}

@Composable
private fun OpportunityListSummary(selectedText: String, rangeText: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight pushes the range text to the far end of the row.
        Text(
            text = selectedText,
            modifier = Modifier.weight(1f),
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.label,
        )
        Text(
            text = rangeText,
            color = SmjAppColors.textTertiary,
            style = SmjAppTextStyles.caption,
        )
    }
}

// Bottom padding leaves room for the top-level glass bar.
private fun opportunityListContentPadding(): PaddingValues {
    return PaddingValues(
        start = SmjAppSpacing.space20,
        top = SmjAppSpacing.space16,
        end = SmjAppSpacing.space20,
        bottom = SmjTopLevelGlassTokens.height + SmjAppSpacing.space40,
    )
}
