/*
 * Draws one annual composition card: a title row with a view-all button, an optional subtitle, a
 * mode selector, a pie with its legend, and a list of breakdown rows. The class holds data
 * prepared elsewhere and is called as composable content with a BoxWithConstraintsScope, so the
 * card can read its own maximum width. That width and the font scale go to
 * annualUsesAdaptiveLayout, which picks between two arrangements. In one, the pie sits above a
 * full-width legend and the rows are stacked with no header. In the other, the pie and legend sit
 * side by side and a table header comes first. The mode is a MutableState shared with the caller:
 * the selector writes it, and the view-all click reads it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

/**
 * The slices, percentTenths and colors lists go unchanged to both the pie and the legend, so the
 * two always get the same data; this class does not check or trim them.
 */
internal class AnnualBusinessCompositionCardContent(
    private val dimension: AnnualBusinessDimension,
    private val subtitle: String?,
    private val title: String,
    private val mode: MutableState<AnnualBusinessMode>,
    private val slices: List<AnnualBusinessPieSlice>,
    private val percentTenths: List<Int>,
    private val colors: List<Color>,
    private val visibleRows: List<AnnualBusinessBreakdownRow>,
    private val onViewAll: (StatisticsBusinessSort) -> Unit,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    /**
     * Because the class implements the composable function type, an instance can be passed
     * wherever content taking a BoxWithConstraintsScope is expected.
     */
    @Composable override fun invoke(scope: BoxWithConstraintsScope) {
        val density = LocalDensity.current
        // Both inputs are read again on every recomposition, so the layout choice follows the
        // current width and font scale.
        val useAdaptiveLayout = annualUsesAdaptiveLayout(
            maxWidth = scope.maxWidth,
            fontScale = density.fontScale,
        )
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title whatever width the button leaves. The two-line limit
                // with an ellipsis stops a long title from crowding the button out.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.sectionTitle,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // mode.value is read when the button is clicked, not when the card is composed, so
                // the sort matches the latest mode choice. The dimension name in the test tag
                // gives each card's button its own tag.
                TextButton(
                    onClick = { onViewAll(mode.value.toDirectorySort()) },
                    modifier = Modifier
                        .heightIn(min = SmjAppSpacing.space48)
                        .testTag("annual_business_view_all:${dimension.name}"),
                ) {
                    Text(
                        text = "查看全部",
                    )
                }
            }
            // The spacer sits inside the null check, so a missing subtitle leaves no extra gap.
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(SmjAppSpacing.space4))
                Text(
                    text = subtitle,
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
            }
            Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
            // The selector writes straight into the shared state. The slices and rows of this
            // instance stay as they were built, so new data for the new mode must come from the
            // caller.
            AnnualBusinessModeSelector(
                dimension = dimension,
                mode = mode.value,
                onModeChange = { mode.value = it },
            )
            Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
            // The placeholder wording depends on the mode: Income uses the income label, and every
            // other mode uses the order label.
            if (slices.isEmpty()) {
                Text(
                    text = "暂无${if (mode.value == AnnualBusinessMode.Income) "收入" else "订单"}构成",
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
            } else if (useAdaptiveLayout) {
                // In the adaptive layout the pie and legend are stacked and centred, and the
                // legend takes the full width.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AnnualBusinessPie(
                        dimension = dimension,
                        mode = mode.value,
                        values = slices,
                        shares = percentTenths,
                        colors = colors,
                    )
                    AnnualBusinessLegendList(
                        dimension = dimension,
                        mode = mode.value,
                        slices = slices,
                        percents = percentTenths,
                        colors = colors,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            } else {
                // In the side-by-side layout the legend's weight(1f) fills whatever width the pie
                // leaves.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AnnualBusinessPie(
                        dimension = dimension,
                        mode = mode.value,
                        values = slices,
                        shares = percentTenths,
                        colors = colors,
                    )
                    AnnualBusinessLegendList(
                        dimension = dimension,
                        mode = mode.value,
                        slices = slices,
                        percents = percentTenths,
                        colors = colors,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            Spacer(modifier = Modifier.height(SmjAppSpacing.space16))
            // Only the side-by-side layout gets a header. In the adaptive layout the rows below
            // are drawn with stacked set to true.
            if (!useAdaptiveLayout) {
                AnnualBusinessTableHeader(dimension = dimension)
            }
            // This check is separate from the slices check, so an empty pie and an empty table can
            // each show their own placeholder at the same time.
            if (visibleRows.isEmpty()) {
                Text(
                    text = "暂无数据",
                    modifier = Modifier.padding(vertical = SmjAppSpacing.space20),
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
            } else {
                // Each row's test tag combines the dimension and row name. Two rows with the same
                // name therefore get the same tag. Rows get a null onClick, so no click action is
                // passed to them here.
                visibleRows.forEach { row ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("annual_business_row:${dimension.name}:${row.name}"),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        StatisticsBusinessTableRow(
                            dimension = dimension,
                            row = row,
                            stacked = useAdaptiveLayout,
                            onClick = null,
                        )
                    }
                }
            }
        }
    }
}
