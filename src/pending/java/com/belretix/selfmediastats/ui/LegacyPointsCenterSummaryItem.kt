/*
 * Shows the points balance as a hero card lazy-list item, titled "current points", with today's
 * earned points written into the description text.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.points.PointsSummary

@Suppress("FunctionName")
private class LegacyPointsCenterSummaryItem(
    private val pointsSummary: PointsSummary,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        GrowthHeroCard(
            title = "当前积分",
            value = pointsSummary.balance.total.toString(),
            description = "今日已获得 ${pointsSummary.balance.todayEarned} 分，完成任务后自动生效",
        )
    }
}
