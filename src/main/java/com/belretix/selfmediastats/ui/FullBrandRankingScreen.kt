/*
 * Shows a full-screen, numbered list of brand breakdown entries under a detail top bar, with an
 * empty-state card when there are none. The amount basis only picks the caption text; each row's
 * amount is taken from the breakdown as given, so the caller must supply figures computed on that
 * same basis.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.domain.CategoryBreakdown
import com.belretix.selfmediastats.domain.ReportAmountBasis

/**
 * Every brand of the breakdown in its given order, numbered, with its order count and amount on
 * the report amount basis.
 */
@Composable
internal fun FullBrandRankingScreen(
    title: String,
    breakdown: List<CategoryBreakdown>,
    basis: ReportAmountBasis,
    padding: PaddingValues,
    onBack: () -> Unit,
) {
    // The when is exhaustive, so a new ReportAmountBasis value will not compile until it gets a
    // caption here.
    val amountLabel = when (basis) {
        ReportAmountBasis.Actual -> "实际收入"
        ReportAmountBasis.Order -> "订单收入"
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(padding)
            .testTag("full_brand_ranking"),
    ) {
        SmjDetailTopBar(
            title = title,
            navigationIcon = { UnifiedBackButton(onBack = onBack) },
        )
        // weight(1f) gives the list all height left below the top bar, so the list scrolls while
        // the bar stays put.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = SmjAppSizes.pageHorizontal, vertical = SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            // With an empty breakdown itemsIndexed adds nothing, so this card is the only item
            // shown.
            if (breakdown.isEmpty()) {
                item(key = "empty") { SmjFeedbackState(title = "暂无数据", message = "当前统计范围内暂无合作品牌") }
            }
            // Keys join position and name, so repeated brand names still get distinct keys; for
            // example the first entry named X gets key 0:X and the title 1. X.
            itemsIndexed(breakdown, key = { index, item -> "$index:${item.name}" }) { index, item ->
                SmjSurfaceCard(modifier = Modifier.fillMaxWidth().testTag("brand_ranking_row:${item.name}")) {
                    StatisticsListRow(
                        title = "${index + 1}. ${item.name}",
                        subtitle = "${item.count} 单 · $amountLabel",
                        trailing = annualMoney(item.amount),
                    )
                }
            }
        }
    }
}
