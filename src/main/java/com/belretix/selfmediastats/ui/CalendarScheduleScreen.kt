/*
 * Shows a month calendar of deal schedules with a panel listing the selected day's items, all in
 * Compose. CalendarScheduleScreen owns the only mutable state, the selected date; the visible
 * month, the grid cells and the day's schedule list are all derived from it and from the schedules
 * built out of deals. CalendarMonthCard reports taps and month navigation back as new dates, and
 * CalendarSchedulePanel renders whatever daySchedules holds. Status colour comes from one helper,
 * so day dots, legend dots and row stripes always agree.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.Deal
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Caps how many marker dots a day cell draws; the cell's accessibility text still counts every
 * marker, so a day with five items shows three dots but announces five.
 */
private const val CalendarDayMarkerLimit = 3

/**
 * Month title pattern with an unpadded month number, applied to the YearMonth of the selected date
 * rather than to the date itself.
 */
private val CalendarMonthTitleFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
    "yyyy年M月",
    Locale.CHINA,
)

/**
 * Unpadded month and day for the day panel header; the weekday is appended separately by
 * chineseWeekday.
 */
private val CalendarSelectedDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
    "M月d日",
    Locale.CHINA,
)

/**
 * Column headers run Monday to Sunday, so the grid's columns match them only when the cell list
 * from buildCalendarMonthCells begins on a Monday.
 */
private val CalendarWeekdayLabels: List<String> = listOf("一", "二", "三", "四", "五", "六", "日")

/**
 * Both month buttons set the selection through this helper; visibleMonth is read from the same
 * state, so writing a date in another month also switches the grid.
 */
private fun setCalendarScheduleDate(selectedDate: MutableState<LocalDate>, date: LocalDate) {
    selectedDate.value = date
}

@Composable
fun CalendarScheduleScreen(
    deals: List<Deal>,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onDealClick: (Deal) -> Unit,
) {
    // Keyed on deals, so schedules are rebuilt only when a different deals list is passed, not on
    // every date change.
    val schedules = remember(deals) { buildCalendarSchedules(deals) }
    // Plain remember, so the selection starts at today whenever this composable enters composition
    // and lives only while it stays there.
    val selectedDate = remember { mutableStateOf(LocalDate.now()) }
    // Derived on every recomposition instead of stored; picking another day in the same month
    // yields an equal YearMonth, so the remember below keeps its cells.
    val visibleMonth = YearMonth.from(selectedDate.value)
    // Grid cells are rebuilt only when the month or the schedules change, e.g. on the
    // previous/next buttons or on tapping a day that lies outside the visible month.
    val monthCells = remember(visibleMonth, schedules) {
        buildCalendarMonthCells(visibleMonth, schedules)
    }
    // Keyed on the selected date, so tapping any day refilters; exact LocalDate equality means
    // only items on that calendar day are listed.
    val daySchedules = remember(selectedDate.value, schedules) {
        schedules.filter { it.date == selectedDate.value }
    }
    // Only the bottom inset of contentPadding is applied here; the background is set before the
    // padding, so the app colour also fills the padded strip.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(bottom = contentPadding.calculateBottomPadding())
            .testTag("calendar_schedule_screen"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Sized to the outer Box and drawn before the Column, so the glows sit behind the top bar
        // and the list.
        CalendarOpportunityAtmosphere(modifier = Modifier.matchParentSize())
        Column(modifier = Modifier.fillMaxSize()) {
            SmjDetailTopBar(
                title = "排期日历",
                navigationIcon = { UnifiedBackButton(onBack = onBack) },
            )
            // Two fixed items, the month card and then the day panel, scroll together under the
            // top bar.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = SmjAppSpacing.space20,
                    top = SmjAppSpacing.space24,
                    end = SmjAppSpacing.space20,
                    bottom = SmjAppSpacing.space32,
                ),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
            ) {
                item {
                    // Month navigation selects the first day of the target month; day 1 exists in
                    // every month, and the panel then shows that day's schedules.
                    CalendarMonthCard(
                        date = selectedDate.value,
                        cells = monthCells,
                        onPreviousMonth = {
                            val newMonth = YearMonth.from(selectedDate.value).minusMonths(1)
                            setCalendarScheduleDate(selectedDate, newMonth.atDay(1))
                        },
                        onNextMonth = {
                            val newMonth = YearMonth.from(selectedDate.value).plusMonths(1)
                            setCalendarScheduleDate(selectedDate, newMonth.atDay(1))
                        },
                        onToday = { selectedDate.value = LocalDate.now() },
                        onDateSelected = { selectedDate.value = it },
                    )
                }
                // Receives the already filtered daySchedules, so the panel does no date matching
                // of its own.
                item {
                    CalendarSchedulePanel(
                        selectedDate = selectedDate.value,
                        schedules = daySchedules,
                        onDealClick = onDealClick,
                    )
                }
            }
        }
    }
}

@Composable
/** Draws two soft radial glows behind the calendar screen. */
internal fun CalendarOpportunityAtmosphere(modifier: Modifier = Modifier) {
    // Each gradient's radius equals its circle's radius, so the glow fades to transparent exactly
    // at the circle's edge; with a 400 px wide canvas the first circle is centred at x 352 with
    // radius 232.
    Canvas(modifier = modifier) {
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    SmjAppColors.actionPrimarySoft.copy(alpha = 0.92f),
                    Color.Transparent,
                ),
                center = Offset(size.width * 0.88f, size.height * 0.18f),
                radius = size.width * 0.58f,
            ),
            radius = size.width * 0.58f,
            center = Offset(size.width * 0.88f, size.height * 0.18f),
        )
        // A negative x fraction puts this centre left of the canvas, so only the right part of
        // this glow is visible.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    SmjAppColors.businessAssistSoft.copy(alpha = 0.72f),
                    Color.Transparent,
                ),
                center = Offset(size.width * -0.08f, size.height * 0.40f),
                radius = size.width * 0.52f,
            ),
            radius = size.width * 0.52f,
            center = Offset(size.width * -0.08f, size.height * 0.40f),
        )
    }
}

@Composable
/** Shows the selected day's header and the schedules of that day. */
internal fun CalendarSchedulePanel(
    selectedDate: LocalDate,
    schedules: List<CalendarScheduleItem>,
    onDealClick: (Deal) -> Unit,
) {
    // Same shape, colour and elevation as the month card, so the two items look like a matching
    // pair.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.sheet),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            CalendarScheduleHeader(date = selectedDate, schedules = schedules)
            // An empty list swaps the cards panel for a placeholder; the header above still shows
            // its count badge.
            if (schedules.isEmpty()) {
                CalendarEmptySchedule()
            } else {
                CalendarScheduleCardsPanel(schedules = schedules, onDealClick = onDealClick)
            }
        }
    }
}

@Composable
private fun CalendarScheduleCardsPanel(
    schedules: List<CalendarScheduleItem>,
    onDealClick: (Deal) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.hero),
        color = SmjAppColors.backgroundSubtle,
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = SmjAppSpacing.space12,
                vertical = SmjAppSpacing.space8,
            ),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            // Each row's click hands back the schedule's deal, so the caller sees a Deal rather
            // than the calendar item.
            for (schedule in schedules) {
                CalendarScheduleRow(
                    schedule = schedule,
                    onClick = { onDealClick(schedule.deal) },
                )
            }
        }
    }
}

@Composable
/** Month grid with previous/next month and back-to-today navigation. */
internal fun CalendarMonthCard(
    date: LocalDate,
    cells: List<CalendarMonthCell>,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onToday: () -> Unit,
    onDateSelected: (LocalDate) -> Unit,
) {
    // The card renders three parts in order: the navigation row, the weekday labels and the week
    // rows.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.sheet),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Column(
            modifier = Modifier.padding(
                start = SmjAppSpacing.space8,
                top = SmjAppSpacing.space12,
                end = SmjAppSpacing.space8,
                bottom = SmjAppSpacing.space16,
            ),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The button carries the spoken label through semantics, which is why its icon
                // passes a null description.
                IconButton(
                    onClick = onPreviousMonth,
                    modifier = Modifier
                        .size(SmjAppSizes.touchTarget)
                        .semantics { contentDescription = "上一个月" },
                ) {
                    // Reuses the forward icon turned 180 degrees to point backwards.
                    Icon(
                        imageVector = SmjAppIcons.forward,
                        contentDescription = null,
                        modifier = Modifier
                            .size(SmjAppSizes.iconCompact)
                            .rotate(180f),
                        tint = SmjAppColors.iconSecondary,
                    )
                }
                // Weight 1 gives the title all space left over, pushing the today control and the
                // next button to the right edge.
                Text(
                    text = YearMonth.from(date).format(CalendarMonthTitleFormatter),
                    modifier = Modifier.weight(1f),
                    color = SmjAppColors.textPrimary,
                    fontWeight = OemFontWeights.bold,
                    maxLines = 1,
                    style = SmjAppTextStyles.cardTitle,
                )
                // The outer box is the tappable and announced area, sized to the touch target
                // height, while the inner 32 dp pill is only the visible chip.
                Box(
                    modifier = Modifier
                        .size(width = 58.dp, height = SmjAppSizes.touchTarget)
                        .clip(RoundedCornerShape(SmjAppRadii.full))
                        .clickable(onClick = onToday)
                        .semantics {
                            contentDescription = "回到今天"
                            role = Role.Button
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Drawn inside the larger click area, so taps just outside the pill still
                    // trigger onToday.
                    Box(
                        modifier = Modifier
                            .height(32.dp)
                            .clip(RoundedCornerShape(SmjAppRadii.full))
                            .background(SmjAppColors.actionPrimarySoft)
                            .padding(horizontal = SmjAppSpacing.space12),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "今天",
                            color = SmjAppColors.textLink,
                            fontWeight = OemFontWeights.medium,
                            style = SmjAppTextStyles.caption,
                        )
                    }
                }
                IconButton(
                    onClick = onNextMonth,
                    modifier = Modifier
                        .size(SmjAppSizes.touchTarget)
                        .semantics { contentDescription = "下一个月" },
                ) {
                    Icon(
                        imageVector = SmjAppIcons.forward,
                        contentDescription = null,
                        modifier = Modifier.size(SmjAppSizes.iconCompact),
                        tint = SmjAppColors.iconSecondary,
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // Each label takes equal weight, matching the equal weights the day cells use
                // below.
                CalendarWeekdayLabels.forEach { label ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = label,
                            color = SmjAppColors.textTertiary,
                            style = SmjAppTextStyles.micro,
                        )
                    }
                }
            }
            // Seven cells per row; a day counts as selected when its date equals the selected
            // date, so tapping any day only changes which cell matches.
            cells.chunked(7).forEach { week ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    week.forEach { cell ->
                        CalendarDayCell(
                            cell = cell,
                            selected = cell.date == date,
                            onClick = { onDateSelected(cell.date) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CalendarDayCell(
    cell: CalendarMonthCell,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Counts every overdue marker, not just the ones drawn, so the spoken text reflects the full
    // list.
    val overdueCount = cell.markers.count { it == CalendarScheduleStatus.Overdue }
    // Order matters: an empty list is checked first; with markers Overdue, Normal, Normal, Overdue
    // the text reads four items of which two are overdue.
    val accessibilityDescription = when {
        cell.markers.isEmpty() -> "无安排"
        overdueCount > 0 -> "共${cell.markers.size}项安排，其中${overdueCount}项逾期"
        else -> "共${cell.markers.size}项安排"
    }
    // Height equals the touch target and width comes from the caller's weight, so every cell in a
    // week row has the same size.
    Box(
        modifier = modifier
            .height(SmjAppSizes.touchTarget)
            .clickable(onClick = onClick)
            .semantics {
                this.selected = selected
                role = Role.Button
                contentDescription =
                    "${cell.date.year}年${cell.date.monthValue}月${cell.date.dayOfMonth}日，$accessibilityDescription"
            },
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first inside the Box, so the filled circle lies beneath the day number and dots.
        if (selected) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        color = SmjAppColors.actionPrimary,
                        shape = CircleShape,
                    ),
            )
        }
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Days from neighbouring months keep the tertiary colour unless selected, when the
            // on-primary colour keeps them readable on the filled circle.
            Text(
                text = cell.date.dayOfMonth.toString(),
                color = when {
                    selected -> SmjAppColors.textOnPrimary
                    cell.isCurrentMonth -> SmjAppColors.textPrimary
                    else -> SmjAppColors.textTertiary
                },
                fontWeight = if (selected) OemFontWeights.bold else OemFontWeights.medium,
                style = SmjAppTextStyles.caption,
            )
            // Fixed 6 dp height reserves the dot strip even with no markers, so day numbers line
            // up across the row.
            Row(
                modifier = Modifier.height(6.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // On a selected day the dots switch to the on-primary colour, since status colours
                // could blend into the primary-coloured circle.
                cell.markers.take(CalendarDayMarkerLimit).forEach { status ->
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = if (selected) SmjAppColors.textOnPrimary else calendarScheduleStatusColor(status),
                                shape = CircleShape,
                            ),
                    )
                }
            }
        }
    }
}

@Composable
private fun CalendarScheduleHeader(
    date: LocalDate,
    schedules: List<CalendarScheduleItem>,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Combines the unpadded month-day text with the weekday name from chineseWeekday.
            Text(
                text = "${date.format(CalendarSelectedDateFormatter)} · ${date.chineseWeekday()}",
                modifier = Modifier.weight(1f),
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.sectionTitle,
            )
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(SmjAppRadii.full))
                    .background(SmjAppColors.actionPrimarySoft)
                    .padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space4),
            ) {
                // Shown for empty days too, reading zero items.
                Text(
                    text = "${schedules.size}项安排",
                    color = SmjAppColors.textLink,
                    fontWeight = OemFontWeights.medium,
                    style = SmjAppTextStyles.caption,
                )
            }
        }
        // The legend explains dot and stripe colours, so it appears only when at least one
        // schedule is listed.
        if (schedules.isNotEmpty()) {
            Spacer(modifier = Modifier.height(SmjAppSpacing.space8))
            Row(
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
                verticalAlignment = Alignment.Top,
            ) {
                ScheduleStatusLegend(status = CalendarScheduleStatus.Normal)
                ScheduleStatusLegend(status = CalendarScheduleStatus.Overdue)
            }
        }
    }
}

@Composable
private fun ScheduleStatusLegend(status: CalendarScheduleStatus) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
    ) {
        // Six dp dot coloured by the same helper as the day markers and row stripes.
        Box(
            modifier = Modifier
                .size(6.dp)
                .background(
                    color = calendarScheduleStatusColor(status),
                    shape = CircleShape,
                ),
        )
        Text(
            text = status.label,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
        )
    }
}

@Composable
private fun CalendarScheduleRow(
    schedule: CalendarScheduleItem,
    onClick: () -> Unit,
) {
    // One shape used for clip, Surface and ripple, so the click feedback follows the rounded
    // corners.
    val rowShape = RoundedCornerShape(SmjAppRadii.card)
    // Clip comes before clickable, so the ripple is cut to the row's rounded shape.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(rowShape)
            .clickable(onClick = onClick)
            .semantics {
                role = Role.Button
                // Spoken text packs title, status, time with kind, platform and amount into one
                // announcement for the whole row.
                contentDescription =
                    "${schedule.title}，${schedule.status.label}，${schedule.timeLabel}${schedule.kind.label}，${schedule.platform}，${schedule.amountLabel}"
            },
        shape = rowShape,
        color = SmjAppColors.backgroundSurface,
    ) {
        // A Box is used so the status stripe can be layered over the row content at its left edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = SmjAppSpacing.space12,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(SmjAppRadii.control))
                        .background(SmjAppColors.actionPrimarySoft),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = when (schedule.kind) {
                            ScheduleKind.Publish -> SmjAppIcons.upload
                            ScheduleKind.Deadline -> SmjAppIcons.file
                            ScheduleKind.Settlement -> SmjAppIcons.insights
                        },
                        contentDescription = null,
                        modifier = Modifier.size(SmjAppSizes.iconDefault),
                        tint = SmjAppColors.actionPrimary,
                    )
                }
                // Weight 1 lets the text column shrink first; both lines ellipsize, so amount and
                // arrow keep their room.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = schedule.title,
                        color = SmjAppColors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = SmjAppTextStyles.cardTitle,
                    )
                    Text(
                        text = "${schedule.timeLabel} ${schedule.kind.label} · ${schedule.platform}",
                        color = SmjAppColors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = SmjAppTextStyles.caption,
                    )
                }
                Text(
                    text = schedule.amountLabel,
                    color = SmjAppColors.textSecondary,
                    maxLines = 1,
                    style = SmjAppTextStyles.label,
                )
                Icon(
                    imageVector = SmjAppIcons.forward,
                    contentDescription = null,
                    modifier = Modifier.size(SmjAppSizes.iconCompact),
                    tint = SmjAppColors.iconSecondary,
                )
            }
            // Declared after the Row, so this 4 dp stripe is drawn on top of it, vertically
            // centred against the start edge and coloured by status.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(SmjAppSpacing.space4)
                    .height(SmjAppSpacing.space32)
                    .background(
                        color = calendarScheduleStatusColor(schedule.status),
                        shape = RoundedCornerShape(SmjAppRadii.full),
                    ),
            )
        }
    }
}

@Composable
private fun CalendarEmptySchedule() {
    // Fixed 96 dp height gives empty days a stable panel size.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSubtle,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        CalendarEmptyScheduleContent()
    }
}

@Composable
private fun CalendarEmptyScheduleContent() {
    // Surface lays out its content with its minimum size taken from its own, so this Box fills the
    // 96 dp area and centering places the text in the middle.
    Box(contentAlignment = Alignment.Center) {
        Text(text = "这一天没有安排", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.body)
    }
}

/**
 * The single mapping from status to colour, shared by day dots, legend dots and row stripes.
 */
private fun calendarScheduleStatusColor(status: CalendarScheduleStatus): Color = when (status) {
    CalendarScheduleStatus.Overdue -> SmjAppColors.stateWarning
    CalendarScheduleStatus.Normal -> SmjAppColors.actionPrimary
}

/**
 * Uses ISO day numbers, 1 for Monday up to 7 for Sunday; 3 gives Wednesday's name and the else
 * branch covers 7.
 */
private fun LocalDate.chineseWeekday(): String = when (dayOfWeek.value) {
    1 -> "周一"
    2 -> "周二"
    3 -> "周三"
    4 -> "周四"
    5 -> "周五"
    6 -> "周六"
    else -> "周日"
}
