/*
 * Builds a scrollable screen comparing the free plan with the Pro membership. A top bar with a
 * back action sits above a width-capped list with two cards: a summary card for the two plans and
 * a three-column comparison table. The table flattens the shared section data into one ordered
 * list of rows. A header and a data-row composable lay out the same three weighted columns, so the
 * plan values line up under their labels.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Takes its insets from the caller as padding and hands back navigation to onBack; it keeps no
 * state of its own.
 */
@Composable
fun MembershipBenefitsComparisonScreen(
    padding: PaddingValues,
    onBack: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .membershipEdgeToEdgePadding(padding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SmjDetailTopBar(
            title = "会员权益对比",
            navigationIcon = { UnifiedBackButton(onBack = onBack) }
        )
        // weight(1f) gives the list all the height left under the top bar, so only the list
        // scrolls. widthIn(max = 432.dp) comes before fillMaxWidth, so the list fills narrow
        // screens but stops at 432dp on wide ones. The parent's CenterHorizontally then centres
        // it.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .widthIn(max = 432.dp)
                .fillMaxWidth(),
            contentPadding = PaddingValues(
                start = SmjAppSizes.pageHorizontal,
                top = SmjAppSpacing.space20,
                end = SmjAppSizes.pageHorizontal,
                bottom = SmjAppSpacing.space24,
            ),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)
        ) {
            // The hero card and the table are two separate items, so the spacedBy(space16) gap
            // goes between them.
            item {
                MembershipHeroSummary(
                    freePlanName = "免费版",
                    freeSummary = "适合轻量记录与基础分析",
                    proSummary = "适合高频创作、复盘与深度协作"
                )
            }
            item {
                MembershipComparisonTable()
            }
        }
    }
}

/**
 * The table is one rounded card. Its header is followed by every flattened row, with dividers only
 * between rows.
 */
@Composable
private fun MembershipComparisonTable() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface
    ) {
        Column {
            MembershipComparisonHeader()
            // Because MembershipComparisonRows is a getter, each read flattens the sections again,
            // and that includes the lastIndex check inside this loop.
            MembershipComparisonRows.forEachIndexed { index, row ->
                MembershipComparisonDataRow(row = row)
                // With N rows this draws N-1 dividers, so none follows the last row. An empty list
                // shows only the header.
                if (index != MembershipComparisonRows.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = SmjAppSpacing.space16),
                        color = SmjAppColors.divider
                    )
                }
            }
        }
    }
}

@Composable
private fun MembershipComparisonHeader() {
    // The header has start, end and top padding but no bottom padding. The Spacer after the Row
    // supplies that gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = SmjAppSpacing.space16,
                end = SmjAppSpacing.space16,
                top = SmjAppSpacing.space16
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weights 1.25, 0.8 and 0.8 add up to 2.85. That gives the feature column about 44% of
        // the width and each plan column about 28%. MembershipComparisonDataRow uses the same
        // weights, so any change here must be made there too, or the columns will drift apart.
        Text(
            text = "权益",
            modifier = Modifier.weight(1.25f),
            style = SmjAppTextStyles.label,
            color = SmjAppColors.textSecondary
        )
        Text(
            text = "免费版",
            modifier = Modifier.weight(0.8f),
            style = SmjAppTextStyles.label,
            color = SmjAppColors.textSecondary,
            textAlign = TextAlign.Center
        )
        // The Pro label is a pill Surface that takes the whole 0.8-weight column. The Text is
        // centred inside it.
        Surface(
            modifier = Modifier.weight(0.8f),
            shape = RoundedCornerShape(SmjAppRadii.full),
            color = SmjAppColors.actionPrimarySoft
        ) {
            Text(
                text = "会员",
                modifier = Modifier.padding(
                    horizontal = SmjAppSpacing.space10,
                    vertical = SmjAppSpacing.space4
                ),
                style = SmjAppTextStyles.label,
                color = SmjAppColors.actionPrimaryStrong,
                fontWeight = OemFontWeights.bold,
                textAlign = TextAlign.Center
            )
        }
    }
    // This 12dp Spacer separates the header from the first data row, which adds its own 15dp
    // vertical padding.
    Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
}

/**
 * Each row shows the feature name, the free value and the Pro value, in that order and in the
 * header's column widths.
 */
@Composable
private fun MembershipComparisonDataRow(row: MembershipComparisonRow) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SmjAppSpacing.space16, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = row.feature,
            modifier = Modifier.weight(1.25f),
            style = SmjAppTextStyles.body,
            color = SmjAppColors.textPrimary
        )
        Text(
            text = row.freeValue,
            modifier = Modifier.weight(0.8f),
            style = SmjAppTextStyles.label,
            color = SmjAppColors.textSecondary,
            textAlign = TextAlign.Center
        )
        // The Pro value uses the primary colour in bold, which matches the styling of the header
        // pill.
        Text(
            text = row.proValue,
            modifier = Modifier.weight(0.8f),
            style = SmjAppTextStyles.label,
            color = SmjAppColors.actionPrimary,
            fontWeight = OemFontWeights.bold,
            textAlign = TextAlign.Center
        )
    }
}

// Every comparison row in section order.
private val MembershipComparisonRows: List<MembershipComparisonRow>
    get() = membershipComparisonSections.flatMap { it.rows }

// The two plans side by side above the comparison table.
@Composable
private fun MembershipHeroSummary(
    freePlanName: String,
    freeSummary: String,
    proSummary: String
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface
    ) {
        // Both columns have weight 1f, so each plan gets half of the row after the 16dp gap. The
        // free plan's name comes in as a parameter, but the Pro title is written directly in this
        // composable.
        Row(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(freePlanName, style = SmjAppTextStyles.cardTitle, color = SmjAppColors.textPrimary)
                Text(freeSummary, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("Pro 会员", style = SmjAppTextStyles.cardTitle, color = SmjAppColors.actionPrimary)
                Text(proSummary, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
            }
        }
    }
}
