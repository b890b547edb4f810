/*
 * Renders the creative-badge page. CreativeBadgesScreen turns the whole UI state into a badge
 * presentation, then lays out an overall earned/total line and one titled section per group, each
 * listing its badges through CreativeBadgeRow. A row shows the badge title, greyed when locked,
 * and a trailing caption chosen from the earned date, a bare earned label or the progress text.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Creative badges grouped by section, built from the current UI state. Earned badges show their
 * date; locked ones show their progress.
 */
@Composable
fun CreativeBadgesScreen(
    state: SelfMediaUiState,
    padding: PaddingValues,
    onBack: () -> Unit,
) {
    // Keyed on state, so the presentation is rebuilt only when a different state value arrives,
    // not on every recomposition.
    val presentation = remember(state) { buildCreativeBadgePresentation(state) }
    UnifiedMineScaffold(title = "创作徽章", padding = padding, onBack = onBack) {
        item {
            Text(
                "已获得 ${presentation.earnedCount} / ${presentation.totalCount}",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
        }
        // Section titles serve as lazy item keys, so titles must be distinct within one
        // presentation.
        presentation.sections.forEach { section ->
            item(key = section.title) {
                // The subtitle counts earned badges against all badges in that section only, while
                // the top line counts across all sections.
                UnifiedMineSection(title = section.title, subtitle = "${section.earnedCount} / ${section.badges.size}") {
                    section.badges.forEach { badge -> CreativeBadgeRow(badge) }
                }
            }
        }
    }
}

@Composable
private fun CreativeBadgeRow(badge: CreativeBadgeItem) {
    // The test tag carries the badge id, so each row can be found on its own.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("creative_badge_${badge.id}"),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            badge.title,
            modifier = Modifier.weight(1f),
            color = if (badge.unlocked) SmjAppColors.textPrimary else SmjAppColors.textTertiary,
            style = SmjAppTextStyles.bodyStrong,
        )
        Text(
            when {
                // Order matters: an unlocked badge with earnedOn shows that date followed by 获得,
                // an unlocked badge without one falls back to 已获得, and a locked badge shows its
                // progressLabel whatever earnedOn holds.
                badge.unlocked && badge.earnedOn != null -> "${badge.earnedOn} 获得"
                badge.unlocked -> "已获得"
                else -> badge.progressLabel
            },
            color = if (badge.unlocked) SmjAppColors.stateSuccess else SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
        )
    }
}
