/*
 * Draws one card in the applications list that sums up a submitted application; the whole card is
 * tappable through onClick. From top to bottom it shows industry, scale and a status badge, then
 * an email row when from_email is set, the opportunity name, the applicant's name and title, and a
 * footer with a progress label and the creation time. The badge's text and tone both come from
 * submission.status through helper functions.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary

@Composable
fun OpportunityApplicationCard(
    submission: OpportunitySubmissionSummary,
    onClick: () -> Unit,
) {
    SmjCard(
        shape = MaterialTheme.shapes.large,
        elevation = 1.dp,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The weighted Spacer takes all the leftover width, which pushes the status badge to
            // the end of the row. Scale is cut to one line with an ellipsis, while industry has no
            // line limit.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = submission.industry,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(text = "·", color = MaterialTheme.colorScheme.outline)
                Text(
                    text = submission.scale,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.weight(1f))
                SmjStatusBadge(
                    text = application_record_status_text(submission.status),
                    style = submission.status.toTone(),
                )
            }
            // The email row appears only for applications flagged from_email. If email is blank
            // (empty or only whitespace), contact is shown in its place.
            if (submission.from_email) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SmjStatusBadge(text = "邮箱报名", active = true)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = submission.email.ifBlank { submission.contact },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The opportunity name gets up to two lines before an ellipsis.
            Text(
                text = submission.opportunity_name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Name and title are joined with a middle dot into one value, so the dot appears even
            // when one part is empty.
            SmjKvRow(label = "姓名", value = "${submission.applicant_name} · ${submission.applicant_title}")
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The progress label is plain text. Tapping it works only because the whole card
                // is clickable.
                Text(
                    text = "查看进度",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = formatBeijingTime(submission.created_at),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
