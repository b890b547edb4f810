package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.points.PointsLedgerItem

private val PointsText = Color(0xFF0B162D)
private val PointsSecondary = Color(0xFF61708A)

// The points records section: an optional header, the card listing each
// ledger entry, and a footer note.
@Composable
private fun PointsRecordsSection(
    records: List<PointsLedgerItem>,
    horizontalPadding: Dp,
    showHeader: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The horizontal padding is added after the caller's modifier, and the 10.dp spacing applies
    // between header, card and footer.
    Column(
        modifier = modifier.padding(horizontal = horizontalPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // With the header off, the card becomes the first child of the column.
        if (showHeader) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "积分记录",
                    color = PointsText,
                    fontSize = 17.sp,
                    lineHeight = 21.sp,
                    fontWeight = OemFontWeights.bold
                )
                // The header summary follows the same empty check as the card: an empty list gets
                // the no-records label, otherwise the count, e.g. 5 records show 5.
                Text(
                    text = if (records.isEmpty()) "暂无记录" else "最近 ${records.size} 条",
                    color = PointsSecondary,
                    fontSize = 10.sp,
                )
            }
        }

        Card(
            colors = CardDefaults.cardColors(containerColor = Color.White),
            shape = RoundedCornerShape(24.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // The card is always drawn; with an empty list it holds a centred placeholder instead
            // of rows, so the section keeps its shape.
            if (records.isEmpty()) {
                Text(
                    "还没有积分变动",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 34.dp),
                    color = PointsSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            } else {
                Column(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    records.forEachIndexed { index, item ->
                        PointsRecordRow(item)
                        // A divider goes only between rows, never after the last, so n records
                        // give n - 1 dividers: 3 records give 2.
                        if (index < records.lastIndex) {
                            HorizontalDivider(color = Color(0xFFDDE7F5))
                        }
                    }
                }
            }
        }

        // The footer note describes the listed entries, so it shows only when there is at least
        // one record.
        if (records.isNotEmpty()) {
            Text(
                "记录按时间倒序；每笔展示领取后的积分变动与余额。",
                modifier = Modifier.fillMaxWidth(),
                color = PointsSecondary,
                fontSize = 9.sp,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp
            )
        }
    }
}
