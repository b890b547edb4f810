/*
 * Small composables and helpers for a project detail screen. SavedPublishLinkItem draws one saved
 * publish link as a platform pill, an ordinal label and the URL. DetailMoneyRow lays out one label
 * and amount pair. stageShortLabel maps each project stage to a short tag. The remaining helpers
 * format dates and write new values into Compose state holders. All visual values come from the
 * shared SmjApp and unified style objects, so changing those restyles these rows as well.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.domain.PublishLinkDraft
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The index is zero-based and displayed as index + 1, so the first saved link (index 0) reads
 * "发布链接 1".
 */
@Composable
fun SavedPublishLinkItem(index: Int, link: PublishLinkDraft) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Platform tag pill; blank platforms are shown as "其他"
            Surface(
                modifier = Modifier.widthIn(max = 180.dp),
                shape = RoundedCornerShape(SmjAppRadii.full),
                color = SmjAppColors.actionPrimarySoft,
            ) {
                Text(
                    link.platform.ifBlank { "其他" },
                    modifier = Modifier.padding(
                        horizontal = SmjAppSpacing.space12,
                        vertical = SmjAppSpacing.space4,
                    ),
                    color = SmjAppColors.actionPrimary,
                    fontWeight = OemFontWeights.medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = SmjAppTextStyles.caption,
                )
            }
            // weight(1f) gives this label all the row width left after the pill, which is capped
            // at 180.dp, and TextAlign.End pushes it to the right edge.
            Text(
                "发布链接 ${index + 1}",
                modifier = Modifier.weight(1f),
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textTertiary,
                textAlign = TextAlign.End,
            )
        }
        // A blank URL shows a dash instead of an empty line, and a long URL is cut with an
        // ellipsis after four lines.
        Text(
            link.url.ifBlank { "—" },
            modifier = Modifier.fillMaxWidth(),
            style = SmjAppTextStyles.body,
            color = SmjAppColors.textPrimary,
            maxLines = 4,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * highlight makes the label bold with the primary text color and gives the amount the app primary
 * color. The amount is bold in both cases, and its text comes from projectMoney.
 */
@Composable
private fun DetailMoneyRow(
    label: String,
    amount: Double,
    highlight: Boolean = false,
) {
    // SpaceBetween keeps the label at the start and the amount at the end. Top alignment keeps
    // both on the first line when the label wraps.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            fontWeight = if (highlight) OemFontWeights.bold else FontWeight.Normal,
            color = if (highlight) unifiedTextPrimary else unifiedTextSecondary,
        )
        Text(
            projectMoney(amount),
            fontWeight = OemFontWeights.bold,
            color = if (highlight) unifiedAppPrimary else unifiedTextPrimary,
        )
    }
}

/**
 * Because the when has no else branch, any new ProjectStage value stops this from compiling until
 * it is given a label here.
 */
internal fun stageShortLabel(stage: ProjectStage): String = when (stage) {
    ProjectStage.Confirmed -> "确认"
    ProjectStage.InProgress -> "执行"
    ProjectStage.ExecutionCompleted -> "交付"
    ProjectStage.Payment -> "收款"
    ProjectStage.Archived -> "归档"
}

// Formats the instant as a local calendar date; null yields an empty string.
private fun Instant?.dateText(): String = this
    ?.atZone(ZoneId.systemDefault())
    ?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    .orEmpty()

/**
 * Assigning to a MutableState makes Compose recompose every reader of page with the new
 * presentation.
 */
private fun setPresentation(page: MutableState<ProjectDetailPresentation>, value: ProjectDetailPresentation) {
    page.value = value
}

/**
 * Null is accepted and stored as-is, so callers can use this to clear the receipt held in the
 * state.
 */
private fun setReceipt(receipt: MutableState<Receipt?>, value: Receipt?) {
    receipt.value = value
}
