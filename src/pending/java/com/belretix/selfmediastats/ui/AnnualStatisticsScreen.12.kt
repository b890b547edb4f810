/*
 * Draws the yearly profit card from an AnnualStatisticsPresentation. It first turns seven
 * presentation values into count-up values through rememberAnnualCountUpValue, each call keyed by
 * year plus a suffix and given the same animate flag, duration and registry. It then builds a
 * header row, a hairline and five blocks: a hero and four panels. The blocks get the same inputs
 * at every width, and the measured width only picks between a stacked column and a weighted row.
 * All count-up values are created before the width check, so both layouts read the same animated
 * numbers under the same keys.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Another version of AnnualProfitCard (hero and panel layout); its parts AnnualProfitHero,
// AnnualProfitPanel, AnnualPanelTone, SectionHairline and SmjAppIconSize exist nowhere.
@Composable
internal fun AnnualProfitCard(
    presentation: AnnualStatisticsPresentation,
    animate: Boolean,
    animationRegistry: AnnualAnimationRegistry,
) {
    // The palette is read only by the cost-structure panel, in both layouts. The other panels
    // choose their look through a tone argument instead.
    val palette = annualProfitColors()
    // Every key starts with the year, so each year gets its own keys. The suffix tells apart the
    // values counted within one card.
    val expectedProfitAnimated = rememberAnnualCountUpValue(
        target = presentation.expectedProfitAmount,
        animationKey = "${presentation.year}:expected_profit",
        animate = animate,
        durationMillis = 500,
        staggerIndex = 0,
        animationRegistry = animationRegistry,
    )
    // Stagger indexes follow the order in which the blocks appear: 0 for the hero profit, 1 for
    // total cost, 2 for take-home, and 3 to 5 for the three cost-structure rows from top to
    // bottom.
    val totalCostAnimated = rememberAnnualCountUpValue(
        target = presentation.totalCostAmount,
        animationKey = "${presentation.year}:total_cost",
        animate = animate,
        durationMillis = 500,
        staggerIndex = 1,
        animationRegistry = animationRegistry,
    )
    // This uses the same stagger index as the total cost, so the amount and its ratio count up
    // together.
    val totalCostRatioAnimated = rememberAnnualCountUpValue(
        target = presentation.totalCostRatio,
        animationKey = "${presentation.year}:total_cost_ratio",
        animate = animate,
        durationMillis = 500,
        staggerIndex = 1,
        animationRegistry = animationRegistry,
    )
    // This ratio feeds only the first row of the take-home panel, and it is formatted as a percent
    // each time the card recomposes.
    val takeHomeRatioAnimated = rememberAnnualCountUpValue(
        target = presentation.expectedTakeHomeRatio,
        animationKey = "${presentation.year}:take_home_ratio",
        animate = animate,
        durationMillis = 500,
        staggerIndex = 2,
        animationRegistry = animationRegistry,
    )
    // Each of the three cost-structure amounts counts up on its own and goes through
    // presentationFormattedAmount, so each row's text is rebuilt from its current animated value.
    val rebateCostAnimated = rememberAnnualCountUpValue(
        target = presentation.rebateCostAmount,
        animationKey = "${presentation.year}:rebate_cost",
        animate = animate,
        durationMillis = 500,
        staggerIndex = 3,
        animationRegistry = animationRegistry,
    )
    val commissionCostAnimated = rememberAnnualCountUpValue(
        target = presentation.commissionCostAmount,
        animationKey = "${presentation.year}:commission_cost",
        animate = animate,
        durationMillis = 500,
        staggerIndex = 4,
        animationRegistry = animationRegistry,
    )
    // Other cost is the last cost-structure row and has the highest stagger index, 5.
    val otherCostAnimated = rememberAnnualCountUpValue(
        target = presentation.otherCostAmount,
        animationKey = "${presentation.year}:other_cost",
        animate = animate,
        durationMillis = 500,
        staggerIndex = 5,
        animationRegistry = animationRegistry,
    )
    // The test tag on the outer card is the handle tests use to find the whole card. This function
    // sets no other tag on the blocks inside it.
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("annual_profit_card"),
    ) {
        // maxWidth is measured on this full-width box, so the threshold compares against the width
        // of the card content, before any header or body padding. For example, 779dp stacks the
        // blocks, while 780dp puts them in a row.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Below 780dp the hero and panels stack in one column. At 780dp or wider they share a
            // single weighted row.
            val compact = maxWidth < 780.dp
            Column {
                // The header row is shared by both layouts and always sits above the hairline.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space12),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                ) {
                    // Because contentDescription is null, accessibility services skip the icon,
                    // and the year title beside it carries the meaning.
                    Icon(
                        imageVector = SmjAppIcons.Banknote,
                        contentDescription = null,
                        tint = SmjAppColors.primary,
                        modifier = Modifier.size(SmjAppIconSize.md),
                    )
                    // The title is built from presentation.year, the same value that prefixes
                    // every animation key above.
                    Text(
                        text = "${presentation.year}年利润",
                        color = SmjAppColors.textPrimary,
                        style = SmjAppTextStyles.cardTitle,
                    )
                    // The weighted spacer takes all leftover width, which pushes the project count
                    // to the right edge of the header.
                    Spacer(modifier = Modifier.weight(1f))
                    // projectCount is shown as it is, with no formatting or pluralising, so zero
                    // appears as a plain 0.
                    Text(
                        text = "${presentation.projectCount} 强项目",
                        color = SmjAppColors.textMuted,
                        style = SmjAppTextStyles.compact,
                    )
                }
                // The hairline comes after the header and before whichever layout the width picks.
                SectionHairline()
                // Both branches build the same five blocks with the same inputs. Only the
                // container and the modifiers differ, so a change to one branch has to be made in
                // the other too.
                if (compact) {
                    // In the stacked layout every panel gets fillMaxWidth, while the hero is
                    // called without a modifier.
                    Column(
                        modifier = Modifier.padding(
                            horizontal = SmjAppSpacing.space16,
                            vertical = SmjAppSpacing.space12,
                        ),
                        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                    ) {
                        // The hero receives both the whole presentation and the animated profit,
                        // so it can show the count-up value instead of the final
                        // expectedProfitAmount.
                        AnnualProfitHero(
                            presentation = presentation,
                            expectedProfitAmount = expectedProfitAnimated,
                        )
                        // The revenue ratio is formatted straight from the presentation, so this
                        // panel never counts up.
                        AnnualProfitPanel(
                            title = "收益转化",
                            rows = listOf(
                                "预期收益占比" to presentationFormattedPercent(presentation.expectedRevenueRatio),
                            ),
                            tone = AnnualPanelTone.Revenue,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // This is the only panel with showProgress set. Its amount and ratio
                        // animate, but the blocking status labels come straight from the
                        // presentation.
                        AnnualProfitPanel(
                            title = "总成本",
                            amount = totalCostAnimated,
                            costRatio = totalCostRatioAnimated,
                            showProgress = true,
                            color = SmjAppColors.textPrimary,
                            tone = AnnualPanelTone.Cost,
                            statusLabels = presentation.blockingStatusLabels,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // The amount reuses the expected-profit count-up shown in the hero, so
                        // both show the same number while animating. Only the take-home ratio in
                        // these rows animates; the fixed and labour ratios show their final values
                        // at once.
                        AnnualProfitPanel(
                            title = "预期到手",
                            rows = listOf(
                                "收益占比" to presentationFormattedPercent(takeHomeRatioAnimated),
                                "固定成本比" to presentationFormattedPercent(presentation.fixedCostRatio),
                                "人工成本比" to presentationFormattedPercent(presentation.laborCostRatio),
                            ),
                            amount = expectedProfitAnimated,
                            amountLabel = null,
                            tone = AnnualPanelTone.Take,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // This is the only panel given a colors palette instead of a tone, and its
                        // rows carry amounts rather than percents.
                        AnnualProfitPanel(
                            title = "成本结构",
                            rows = listOf(
                                "返点支出" to presentationFormattedAmount(rebateCostAnimated),
                                "代垫佣金" to presentationFormattedAmount(commissionCostAnimated),
                                "其他成本" to presentationFormattedAmount(otherCostAnimated),
                            ),
                            colors = palette,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                } else {
                    // The wide row uses the same padding as the stacked column, so only the
                    // container and the weight modifiers differ between the two layouts.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space12),
                        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                    ) {
                        // The weights sum to 1: the hero takes about 3/13 and each of the four
                        // panels about 2.5/13, so the hero is 1.2 times as wide as any panel. On a
                        // 1040dp row the hero gets about 240dp and each panel about 200dp, before
                        // spacing is taken out.
                        AnnualProfitHero(
                            presentation = presentation,
                            expectedProfitAmount = expectedProfitAnimated,
                            modifier = Modifier.weight(0.230769f),
                        )
                        // The revenue panel reads expectedRevenueRatio directly here too, so it
                        // stays static in the wide layout as well.
                        AnnualProfitPanel(
                            title = "收益转化",
                            rows = listOf(
                                "预期收益占比" to presentationFormattedPercent(presentation.expectedRevenueRatio),
                            ),
                            tone = AnnualPanelTone.Revenue,
                            modifier = Modifier.weight(0.192308f),
                        )
                        AnnualProfitPanel(
                            title = "总成本",
                            amount = totalCostAnimated,
                            costRatio = totalCostRatioAnimated,
                            showProgress = true,
                            color = SmjAppColors.textPrimary,
                            tone = AnnualPanelTone.Cost,
                            statusLabels = presentation.blockingStatusLabels,
                            modifier = Modifier.weight(0.192308f),
                        )
                        // As in the stacked layout, this panel shows expectedProfitAnimated, so
                        // its amount matches the hero beside it throughout the count-up.
                        AnnualProfitPanel(
                            title = "预期到手",
                            rows = listOf(
                                "收益占比" to presentationFormattedPercent(takeHomeRatioAnimated),
                                "固定成本比" to presentationFormattedPercent(presentation.fixedCostRatio),
                                "人工成本比" to presentationFormattedPercent(presentation.laborCostRatio),
                            ),
                            amount = expectedProfitAnimated,
                            amountLabel = null,
                            tone = AnnualPanelTone.Take,
                            modifier = Modifier.weight(0.192308f),
                        )
                        // The cost-structure panel ends the row and uses the same weight as the
                        // three panels before it.
                        AnnualProfitPanel(
                            title = "成本结构",
                            rows = listOf(
                                "返点支出" to presentationFormattedAmount(rebateCostAnimated),
                                "代垫佣金" to presentationFormattedAmount(commissionCostAnimated),
                                "其他成本" to presentationFormattedAmount(otherCostAnimated),
                            ),
                            colors = palette,
                            modifier = Modifier.weight(0.192308f),
                        )
                    }
                }
            }
        }
    }
}
