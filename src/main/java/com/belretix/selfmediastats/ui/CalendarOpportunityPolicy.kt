/*
 * Turns deals into sorted calendar items and into cells for a month grid, and filters opportunity
 * lists. buildCalendarSchedules skips deleted and trashed deals and expands each remaining deal
 * into up to three items: deadline, publish and settlement. All items from one deal share one
 * overdue status. buildCalendarMonthCells places those items on a fixed six-week grid.
 * calendarEntryStatus uses the same overdue check and schedule list to pick one entry state.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.opportunities.Opportunity
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val ScheduleTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

fun buildCalendarSchedules(
    deals: List<Deal>,
    zoneId: ZoneId = ZoneId.systemDefault(),
    today: LocalDate = LocalDate.now(),
): List<CalendarScheduleItem> {
    // The sort orders items by date, then puts timed items before all-day ones (false sorts
    // first), then orders by the HH:mm text, which sorts like clock time, and finally by kind
    // order and deal id as tie-breaks.
    return deals
        .asSequence()
        .filter { it.deletedAt == null && it.trashedAt == null }
        .flatMap { deal ->
            val status = if (deal.isCalendarOverdue(today, zoneId)) {
                CalendarScheduleStatus.Overdue
            } else {
                CalendarScheduleStatus.Normal
            }
            sequence {
                // An exact timestamp, converted through zoneId, takes precedence over the plain
                // date field, and a deadline that has only a date is shown at 18:00.
                val deadlineTime = deal.deadlineAt?.atZone(zoneId)
                val deadlineDate = deadlineTime?.toLocalDate() ?: deal.deadlineDate
                if (deadlineDate != null) {
                    yield(
                        deal.scheduleItem(
                            date = deadlineDate,
                            kind = ScheduleKind.Deadline,
                            status = status,
                            time = deadlineTime?.toLocalTime() ?: LocalTime.of(18, 0),
                        ),
                    )
                }
                deal.publishDate?.let { publishDate ->
                    yield(
                        deal.scheduleItem(
                            date = publishDate,
                            kind = ScheduleKind.Publish,
                            status = status,
                            time = null,
                        ),
                    )
                }
                // A settlement without a timestamp gets a null time and so shows the all-day
                // label.
                val settlementTime = deal.settlementAt?.atZone(zoneId)
                val settlementDate = settlementTime?.toLocalDate() ?: deal.settlementDate
                if (settlementDate != null) {
                    yield(
                        deal.scheduleItem(
                            date = settlementDate,
                            kind = ScheduleKind.Settlement,
                            status = status,
                            time = settlementTime?.toLocalTime(),
                        ),
                    )
                }
            }
        }
        .sortedWith(
            compareBy<CalendarScheduleItem> { it.date }
                .thenBy { it.timeLabel == "全天" }
                .thenBy { it.timeLabel }
                .thenBy { it.kind.ordinal }
                .thenBy { it.deal.id },
        )
        .toList()
}

/**
 * Brand and product are trimmed, blanks are dropped and an identical pair is collapsed before
 * joining with no separator. The amount rounds to whole units with US digit grouping, so 12345.6
 * becomes ¥12,346.
 */
private fun Deal.scheduleItem(
    date: LocalDate,
    kind: ScheduleKind,
    status: CalendarScheduleStatus,
    time: LocalTime?,
): CalendarScheduleItem {
    return CalendarScheduleItem(
        deal = this,
        date = date,
        kind = kind,
        status = status,
        timeLabel = time?.format(ScheduleTimeFormatter) ?: "全天",
        title = listOf(brand, product)
            .mapNotNull { it?.trim()?.takeIf(String::isNotEmpty) }
            .distinct()
            .joinToString("")
            .ifBlank { "未命名商单" },
        platform = publishChannel?.trim()?.ifBlank { "未设置平台" } ?: "未设置平台",
        amountLabel = String.format(Locale.US, "¥%,.0f", amount),
    )
}

fun moveCalendarSelection(selectedDate: LocalDate, monthDelta: Long): LocalDate {
    val targetMonth = YearMonth.from(selectedDate).plusMonths(monthDelta)
    // The day is clamped to the target month's length, so day 31 moved into a 30-day month lands
    // on day 30.
    return targetMonth.atDay(selectedDate.dayOfMonth.coerceAtMost(targetMonth.lengthOfMonth()))
}

fun buildCalendarMonthCells(
    month: YearMonth,
    schedules: List<CalendarScheduleItem>,
): List<CalendarMonthCell> {
    val firstOfMonth = month.atDay(1)
    // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so this steps back to the Monday on
    // or before the first; if the first is a Wednesday (3), the grid starts two days earlier.
    val gridStart = firstOfMonth.minusDays(firstOfMonth.dayOfWeek.value.toLong() - 1L)
    val schedulesByDate = schedules
        .groupBy { it.date }
        .mapValues { (_, values) -> values.distinctBy { it.deal.id }.map { it.status } }
    // 42 cells make six full weeks, which covers any month whatever weekday it starts on.
    return (0 until 42).map { index ->
        val date = gridStart.plusDays(index.toLong())
        CalendarMonthCell(
            date = date,
            isCurrentMonth = YearMonth.from(date) == month,
            markers = schedulesByDate[date].orEmpty(),
        )
    }
}

fun calendarEntryStatus(
    deals: List<Deal>,
    today: LocalDate = LocalDate.now(),
    zoneId: ZoneId = ZoneId.systemDefault(),
): CalendarEntryStatus {
    val activeDeals = deals.filter { it.deletedAt == null && it.trashedAt == null }
    return when {
        // Overdue is checked first, so it wins even when an item also falls on today.
        activeDeals.any { it.isCalendarOverdue(today, zoneId) } -> CalendarEntryStatus.Overdue
        buildCalendarSchedules(activeDeals, zoneId, today).any { it.date == today } ->
            CalendarEntryStatus.Today

        else -> CalendarEntryStatus.None
    }
}

private fun Deal.isCalendarOverdue(today: LocalDate, zoneId: ZoneId): Boolean {
    val stage = ProjectStage.fromStorage(workflowStage)
    val deadlineDate = deadlineAt?.atZone(zoneId)?.toLocalDate() ?: deadlineDate
    // Only the Confirmed and InProgress stages count, and a deadline equal to today is not yet
    // overdue.
    return deadlineDate != null && deadlineDate < today &&
        stage in setOf(ProjectStage.Confirmed, ProjectStage.InProgress)
}

fun opportunityEntryCount(opportunities: List<Opportunity>): Int = opportunities.size

fun filterOpportunities(
    opportunities: List<Opportunity>,
    query: String,
): List<Opportunity> {
    val needle = query.trim().lowercase(Locale.ROOT)
    // A blank query returns the input list itself rather than a filtered copy.
    if (needle.isEmpty()) return opportunities
    // Matching is a case-insensitive substring search on title or content.
    return opportunities.filter { opportunity ->
        listOf(opportunity.title, opportunity.content)
            .any { it.lowercase(Locale.ROOT).contains(needle) }
    }
}
