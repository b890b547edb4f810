/*
 * Renders a titled section with a pie chart of category amounts beside a legend, and must be
 * called inside a Column. The total is computed once and shared: the Canvas turns each item's
 * share of it into a slice, and each legend row receives it too. Slices and legend rows pick
 * colors with the same index cycling through colors, so each legend entry matches its slice.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.min

import com.belretix.selfmediastats.domain.CategoryBreakdown

@Composable
private fun ColumnScope.PieChartSectionContent(
    title: String,
    subtitle: String,
    items: List<CategoryBreakdown>,
    colors: List<Color>
) {
    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = OemFontWeights.bold)
    Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    // Items that sum to zero or less, or an empty list, give 0.0, which switches the chart to a
    // plain placeholder disc.
    val total = items.sumOf { it.amount }.takeIf { it > 0.0 } ?: 0.0
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Canvas(Modifier.size(128.dp)) {
            // Uses the shorter side so the pie stays circular and centered if the canvas is ever
            // not square.
            val diameter = min(size.width, size.height)
            val left = (size.width - diameter) / 2f
            val top = (size.height - diameter) / 2f
            if (total <= 0.0) {
                drawCircle(color = Color(0xFFEAF4FF), radius = diameter / 2f)
            } else {
                // Compose measures angles clockwise from three o'clock, so -90 starts the first
                // slice at twelve o'clock.
                var startAngle = -90f
                items.forEachIndexed { index, item ->
                    val sweep = (360.0 * (item.amount / total)).toFloat().coerceAtLeast(0f)
                    // colors must be non-empty, or the modulo divides by zero.
                    drawArc(
                        color = colors[index % colors.size],
                        startAngle = startAngle,
                        sweepAngle = sweep,
                        useCenter = true,
                        topLeft = Offset(left, top),
                        size = Size(diameter, diameter)
                    )
                    startAngle += sweep
                }
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            if (items.isEmpty()) {
                Text("暂无构成数据", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The pie draws every item, but the legend lists only the first five.
            items.take(5).forEachIndexed { index, item ->
                PieLegendRow(colors[index % colors.size], item, total)
            }
        }
    }
}
