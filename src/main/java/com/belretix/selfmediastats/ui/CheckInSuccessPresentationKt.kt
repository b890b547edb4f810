/*
 * Builds the check-in success presentation from a points summary and an optional action result.
 * The result's streak and points win unless the result is missing or marked duplicate, in which
 * case the summary's check-in figures are used.
 */
@file:JvmName("CheckInSuccessPresentationKt")

package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.points.PointsActionResult
import com.belretix.selfmediastats.points.PointsSummary

fun buildCheckInSuccessPresentation(
    summary: PointsSummary,
    result: PointsActionResult? = null,
): CheckInSuccessPresentation {
    // A duplicate result becomes null here, so the summary supplies both values.
    val latestResult = result.takeIf { it?.status != "duplicate" }
    // Streak is floored at 1, so a value of 0 shows as 1.
    val streak = (latestResult?.consecutiveDays ?: summary.checkIn.consecutiveDays).coerceAtLeast(1)
    // Points are floored at 0, so -5 shows as 0.
    val points = (latestResult?.pointsAwarded ?: summary.checkIn.todayPoints).coerceAtLeast(0)
    return CheckInSuccessPresentation(
        title = "\u6253\u5361\u6210\u529f",
        subtitle = "\u4eca\u65e5\u6253\u5361\u5df2\u5b8c\u6210\uff0c\u79ef\u5206\u5df2\u5230\u8d26",
        streakLabel = "\u8fde\u7eed\u6253\u5361",
        streakValue = "$streak \u5929",
        pointsLabel = "\u672c\u6b21\u83b7\u53d6",
        pointsValue = "$points \u79ef\u5206",
        actionLabel = "\u7ee7\u7eed\u8bb0\u5f55",
    )
}
