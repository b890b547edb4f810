package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.points.PointsLedgerItem
import com.belretix.selfmediastats.points.PointsLedgerMode
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val PointsPrimary = Color(0xFF0068D9)
internal val PointsText = Color(0xFF0B162D)
private val PointsSecondary = Color(0xFF61708A)
/**
 * Day boundaries follow UTC+8 whatever the device zone is, so an instant at 23:30 UTC reads as
 * 07:30 on the next day.
 */
private val PointsHistoryZone: ZoneId = ZoneId.of("Asia/Shanghai")
private val PointsHistoryTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
private val PointsHistoryDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM.dd HH:mm")

@Composable
private fun PointsRecordRow(item: PointsLedgerItem) {
    // Zero counts as positive, so a zero entry shows as "+0" in the primary color.
    val positive = item.points >= 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted description takes the width left after the amount and is cut to one
            // ellipsized line, so the amount is never pushed out.
            Text(
                text = item.description,
                modifier = Modifier.weight(1f),
                color = PointsText,
                fontSize = 13.sp,
                fontWeight = OemFontWeights.bold,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Negative values already print their own minus sign, so only non-negative ones get a
            // "+" prefix.
            Text(
                text = if (positive) "+${item.points}" else item.points.toString(),
                color = if (positive) PointsPrimary else Color(0xFFDC2626),
                fontSize = 14.sp,
                fontWeight = OemFontWeights.semiBold,
                lineHeight = 18.sp
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            PointsRecordModeTag(item.mode)
            Text(
                text = "余额 ${item.balanceAfter}",
                color = PointsSecondary,
                fontSize = 10.sp
            )
        }
        Text(
            text = pointsRecordTimeLabel(item.createdAt),
            color = PointsSecondary,
            fontSize = 10.sp,
            lineHeight = 14.sp
        )
    }
}

@Composable
private fun PointsRecordModeTag(mode: PointsLedgerMode) {
    // The when has a branch for every mode and no else, so adding a mode needs a label and colors
    // here.
    val (label, background, color) = when (mode) {
        PointsLedgerMode.Manual -> Triple("手动领取", Color(0xFFE7F0FF), PointsPrimary)
        PointsLedgerMode.Automatic -> Triple("自动到账", Color(0xFFF1F5F9), PointsPrimary)
        PointsLedgerMode.Redemption -> Triple("兑换扣除", Color(0xFFFFE9DA), Color(0xFFF97316))
    }
    Surface(shape = CircleShape, color = background) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = color,
            fontSize = 10.sp,
            fontWeight = OemFontWeights.semiBold,
            lineHeight = 12.sp
        )
    }
}

// Labels today's and yesterday's records relatively, older ones with month and day.
private fun pointsRecordTimeLabel(value: Instant, now: Instant = Instant.now()): String {
    val zone = PointsHistoryZone
    val time = value.atZone(zone)
    val current = now.atZone(zone)
    val date = time.toLocalDate()
    val today = current.toLocalDate()
    // Dates are compared by value, so a record dated after today also gets the month-day form, and
    // that form carries no year.
    return when (date) {
        today -> "今天 ${PointsHistoryTimeFormatter.format(time)}"
        today.minusDays(1) -> "昨天 ${PointsHistoryTimeFormatter.format(time)}"
        else -> PointsHistoryDateTimeFormatter.format(time)
    }
}
