/*
 * Plain value types for the points center screen: layout modes and metrics, a task or product
 * paired with its rule action, history filters, a date range and a prepared history row. Only the
 * date range carries logic, deriving its emptiness and its label from the two optional ends, and
 * both agree on when nothing is set.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.belretix.selfmediastats.points.PointsProduct
import com.belretix.selfmediastats.points.PointsTask
import java.time.LocalDate

private enum class PointsCenterCompactMode {
    Original,
    Tight,
    Dense
}

private data class PointsCenterMetrics(
    val screenHeight: Dp,
    val isWide: Boolean
) {
}

private data class PointsTaskPresentation(
    val task: PointsTask,
    val action: PointsRuleAction,
    val highlight: Boolean
) {
}

private data class PointsActionPresentation(
    val product: PointsProduct,
    val affordable: Boolean,
    val action: PointsRuleAction
) {
}

private data class PointsHistoryFilter(
    val label: String,
    val category: String? = null,
    val inOnly: Boolean? = null,
    val outOnly: Boolean = false
) {
}

private data class PointsHistoryDateRange(
    val start: LocalDate? = null,
    val end: LocalDate? = null
) {
    /**
     * True only when neither end is set, so a range with just one end still counts as non-empty.
     */
    val isEmpty: Boolean
        get() = start == null && end == null

    /**
     * Null only when both ends are unset, matching isEmpty.
     */
    val label: String?
        get() = when {
            // With both ends set, the two formatted dates are joined by a hyphen in the order
            // given.
            start != null && end != null -> "${start.format(PointsHistoryDateLabelFormatter)}-${end.format(PointsHistoryDateLabelFormatter)}"
            // Start only: an open-ended range marked with the 起 suffix.
            start != null -> "${start.format(PointsHistoryDateLabelFormatter)}起"
            // End only: marked with the 至 prefix.
            end != null -> "至${end.format(PointsHistoryDateLabelFormatter)}"
            else -> null
        }
}

private data class PointsHistoryPresentation(
    val iconText: String,
    val color: Color,
    val dateText: String?,
    val timeText: String,
    val summary: String,
    val amountText: String
) {
}
