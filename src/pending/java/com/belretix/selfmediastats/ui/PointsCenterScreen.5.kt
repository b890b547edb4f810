package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.points.PointsCenterUiState

// Part of the points center screen: the points ledger screen with its filter and list,
// and the balance bar shown above the list.

private val PointsNavy = Color(0xFF053DA3)
private val PointsCyan = Color(0xFF1AA8E0)
private val PointsBackground = Color(0xFFF3F6FB)

@Composable
fun PointsLedgerScreen(
    padding: PaddingValues,
    state: PointsCenterUiState,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    // Held with remember only, so the filter goes back to All whenever the screen leaves
    // composition.
    var filter by remember { mutableStateOf(PointsLedgerFilter.All) }
    // Keyed on Unit, so the refresh runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { onRefresh() }
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().background(PointsBackground).membershipEdgeToEdgePadding(padding)
    ) {
        // Side padding follows the available width in whole dp, with the fraction dropped.
        val edgePadding = membershipLandingUiSpec(maxWidth.value.toInt()).sidePaddingDp.dp
        val entries = when (filter) {
            PointsLedgerFilter.All -> state.summary.ledger
            // Entries with zero points fall under Income, so the Income and Expense tabs together
            // always cover the whole ledger.
            PointsLedgerFilter.Income -> state.summary.ledger.filter { it.points >= 0 }
            PointsLedgerFilter.Expense -> state.summary.ledger.filter { it.points < 0 }
        }
        // On wide screens the content stops at 432dp and stays centred.
        Column(Modifier.align(Alignment.TopCenter).fillMaxSize().widthIn(max = 432.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            SmjDetailTopBar(
                title = "积分明细",
                navigationIcon = { PointsLedgerTopBarNavigation(onBack) }
            )
            // The balance shows the full total whichever filter is selected.
            PointsLedgerBalanceBar(state.summary.balance.total)
            // weight(1f) gives the list whatever height is left under the top bar and balance bar.
            LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 28.dp)) {
                item { PointsLedgerFilterTabs(edgePadding, filter) { filter = it } }
                item { PointsLedgerList(entries, edgePadding) }
            }
        }
    }
}

@Composable
private fun PointsLedgerBalanceBar(total: Int) {
    Box(
        modifier = Modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(PointsNavy, PointsCyan))).height(48.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Text("当前可用 $total 积分", modifier = Modifier.padding(horizontal = 20.dp), color = Color(0xFFD8F0FF), fontSize = 12.sp, lineHeight = 16.sp)
    }
}
