/*
 * Lays out the points centre screen inside a width-constrained box: a top bar with back and rules
 * actions sits over a scrolling list of balance, optional message, task and store items. Callbacks
 * and the two shared MutableState holders are passed on to the item classes, which read and write
 * them.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsProduct

internal class PointsCenterBoxContent(
    private val state: PointsCenterUiState,
    private val onOpenLedger: () -> Unit,
    private val onDailyCheckIn: () -> Unit,
    private val onClaimTask: (String) -> Unit,
    private val onBack: () -> Unit,
    private val showRules: MutableState<Boolean>,
    private val pendingProduct: MutableState<PointsProduct?>
) {
    @Composable
    fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // The box's max width in dp is truncated to an int to pick the spec, and the spec's side
        // padding is given to every list item.
        val spec = membershipLandingUiSpec(boxWithConstraintsScope.maxWidth.value.toInt())
        val sidePadding = spec.sidePaddingDp.dp
        // The column is pinned to the top centre of the box and capped at 432 dp wide, so a wider
        // box leaves equal empty space on both sides.
        Column(modifier = with(boxWithConstraintsScope) { Modifier.align(Alignment.TopCenter) }.widthIn(max = 432.dp).fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SmjDetailTopBar(
                title = "我的积分",
                navigationIcon = { UnifiedBackButton(onBack = onBack) },
                actions = PointsTopBarRulesButton(showRules)
            )
            // weight(1f) gives the list all the column height left under the top bar, so the list
            // scrolls while the bar stays fixed.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(top = 16.dp, bottom = 36.dp),
                content = remember(state, sidePadding, onOpenLedger, onDailyCheckIn, onClaimTask) {
                    // The item-building lambda is cached and rebuilt only when the state, the
                    // padding or one of the three listed callbacks changes.
                    val result: LazyListScope.() -> Unit = {
                        item(content = PointsBalanceItem(state, sidePadding, onOpenLedger, onDailyCheckIn, onClaimTask))
                        if (state.errorMessage != null || state.actionMessage != null) {
                            // This row appears only when an error or action message is present:
                            // with both messages null the list has three items, otherwise four.
                            item(content = PointsMessageItem(state, sidePadding))
                        }
                        item(content = PointsTaskItem(state, sidePadding, onClaimTask))
                        item(content = PointsStoreItem(state, sidePadding, pendingProduct))
                    }
                    // The explicitly typed local is the remembered value that LazyColumn receives
                    // as its content.
                    result
                }
            )
        }
    }
}
