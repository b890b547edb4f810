package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val PointsPrimary = Color(0xFF0068D9)
private val PointsSecondary = Color(0xFF61708A)

// Segmented filter bar for the points ledger; the selected choice is
// highlighted and underlined.
@Composable
private fun PointsLedgerFilterBar(
    filter: PointsLedgerFilter,
    onFilterSelected: (PointsLedgerFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each enum entry gets one equal-width segment, in declaration order, so adding an entry
        // adds a segment. Because filter is an enum value, exactly one segment is selected.
        PointsLedgerFilter.entries.forEach { value ->
            val selected = value == filter
            // Clipping comes before clickable so the press ripple stays inside the rounded
            // segment. The 11dp radius is the bar's 14dp radius minus its 3dp padding, so inner
            // and outer corners follow the same curve. fillMaxSize makes the whole 38dp-high
            // segment (44dp minus 3dp top and bottom) tappable.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(11.dp))
                    .clickable { onFilterSelected(value) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = value.label,
                    color = if (selected) PointsPrimary else PointsSecondary,
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    fontWeight = if (selected) OemFontWeights.bold else FontWeight.Normal,
                )
                if (selected) {
                    // The empty indicator box takes its 24dp minimum width and sits on the
                    // segment's bottom edge.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .widthIn(min = 24.dp)
                            .height(2.dp)
                            .background(PointsPrimary, CircleShape),
                    )
                }
            }
        }
    }
}
