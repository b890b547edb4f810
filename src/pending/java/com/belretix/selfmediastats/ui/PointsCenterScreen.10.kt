package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.points.PointsProduct

private val PointsText = Color(0xFF0B162D)
private val PointsSecondary = Color(0xFF61708A)

// Label on the left, bold value on the right.
@Composable
private fun RedeemDetailRow(label: String, value: String, valueColor: Color = PointsText) {
    // Top alignment keeps both texts starting on the same line when a long label or value wraps
    // onto several lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = PointsSecondary, fontSize = 12.sp)
        // Only the value is bold.
        Text(value, color = valueColor, fontSize = 12.sp, fontWeight = OemFontWeights.bold)
    }
}

/**
 * Passing null clears the selection; writing the state makes every composable that reads it
 * recompose.
 */
internal fun selectProduct(state: MutableState<PointsProduct?>, product: PointsProduct?) {
    state.value = product
}

internal fun selectLedgerFilter(
    state: MutableState<PointsLedgerFilter>,
    filter: PointsLedgerFilter
) {
    state.value = filter
}
