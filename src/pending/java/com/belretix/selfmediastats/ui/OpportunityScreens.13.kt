package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityApplicationStatus
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionOpportunity
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
private fun OpportunityCardField(
    label: String,
    value: String,
    maxLines: Int = 1,
    emphasized: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.width(64.dp),
            color = SmjAppColors.textTertiary,
            style = SmjAppTextStyles.caption,
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = if (emphasized) SmjAppColors.textLink else SmjAppColors.textSecondary,
            style = if (emphasized) SmjAppTextStyles.label else SmjAppTextStyles.body,
            fontWeight = if (emphasized) OemFontWeights.semiBold else FontWeight.Normal,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
internal fun OpportunityStatusCard(
    message: String,
    warning: Boolean = false,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = if (warning) SmjAppColors.stateWarningSoft else SmjAppColors.backgroundSurface,
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(SmjAppSpacing.space20),
            color = if (warning) SmjAppColors.stateWarning else SmjAppColors.textSecondary,
            style = SmjAppTextStyles.body,
        )
    }
}

fun formatOpportunityPeriod(
    opportunity: Opportunity,
): String = formatOpportunityPeriodRange(
    scheduleText = opportunity.scheduleText,
    cooperationStart = opportunity.cooperationStart,
    cooperationEnd = opportunity.cooperationEnd,
)

fun formatOpportunityBudget(
    opportunity: Opportunity,
): String = formatOpportunityBudgetRange(
    budgetText = opportunity.budgetText,
    budgetMinYuan = opportunity.budgetMinYuan,
    budgetMaxYuan = opportunity.budgetMaxYuan,
)

fun formatOpportunitySubmittedAt(
    value: Instant,
): String = value
    .atZone(OpportunityZone)
    .format(OpportunityDateTimeFormatter)

fun formatOpportunityApplicationPeriod(
    value: OpportunitySubmissionOpportunity,
): String = formatOpportunityPeriodRange(
    scheduleText = value.scheduleText,
    cooperationStart = value.cooperationStart,
    cooperationEnd = value.cooperationEnd,
)

private fun formatOpportunityPeriodRange(
    scheduleText: String?,
    cooperationStart: Instant?,
    cooperationEnd: Instant?,
): String {
    // Saved schedule text always wins over the dates. Whitespace-only text counts as absent, so
    // the dates are used instead.
    val persistedText = scheduleText
        ?.trim()
        ?.takeIf(String::isNotEmpty)
    if (persistedText != null) return persistedText
    val start = cooperationStart?.atZone(OpportunityZone)?.format(OpportunityDateFormatter)
    val end = cooperationEnd?.atZone(OpportunityZone)?.format(OpportunityDateFormatter)
    return when {
        // Both ends are required. If only one date is known, the pending label is shown rather
        // than a half-open range.
        start != null && end != null -> "$start – $end"
        else -> "执行时间待定"
    }
}

fun formatOpportunityApplicationBudget(
    value: OpportunitySubmissionOpportunity,
): String = formatOpportunityBudgetRange(
    budgetText = value.budgetText,
    budgetMinYuan = value.budgetMinYuan,
    budgetMaxYuan = value.budgetMaxYuan,
)

private fun formatOpportunityBudgetRange(
    budgetText: String?,
    budgetMinYuan: Long?,
    budgetMaxYuan: Long?,
): String = budgetText
    ?.trim()
    ?.takeIf(String::isNotEmpty)
    ?: if (budgetMinYuan != null && budgetMaxYuan != null) {
        // Locale.US fixes the grouping to commas whatever the device locale is. For example, 5000
        // and 20000 give "¥5,000–20,000". The order of min and max is not checked.
        String.format(Locale.US, "¥%,d–%,d", budgetMinYuan, budgetMaxYuan)
    } else {
        "面议"
    }

/**
 * This when is exhaustive, so adding a status fails to compile until it is given a label here.
 */
fun opportunityApplicationStatusLabel(
    value: OpportunityApplicationStatus,
): String = when (value) {
    OpportunityApplicationStatus.Pending -> "待处理"
    OpportunityApplicationStatus.Contacted -> "已联系"
    OpportunityApplicationStatus.Unpublished -> "已下架"
}

/**
 * The date has no year and no zero padding, so March 5 renders as "3月5日".
 */
private val OpportunityDateFormatter = DateTimeFormatter.ofPattern("M月d日", Locale.SIMPLIFIED_CHINESE)

private val OpportunityDateTimeFormatter = DateTimeFormatter.ofPattern("M月d日 HH:mm", Locale.SIMPLIFIED_CHINESE)

/**
 * A fixed zone means every date and time renders in Shanghai time, whatever the device clock zone
 * is.
 */
private val OpportunityZone: ZoneId = ZoneId.of("Asia/Shanghai")

/**
 * A missing deadline renders as an em dash, not an empty string.
 */
internal fun formatOpportunityDeadline(
    opportunity: Opportunity,
): String = opportunity.applicationDeadline
    ?.atZone(OpportunityZone)
    ?.format(OpportunityDateTimeFormatter)
    ?: "—"

private fun formatOpportunityPublishedAt(
    opportunity: Opportunity,
): String = opportunity.publishedAt
    .atZone(OpportunityZone)
    .format(OpportunityDateTimeFormatter)
