/*
 * Shows a bottom-sheet calendar for picking a date, with an optional hour and minute entry, and
 * reports the result through a callback. Calendar millis are always UTC midnight, so the helpers
 * convert between them and LocalDate in UTC, which keeps the calendar day the same in every device
 * zone. SmjDatePickerSheet holds the picker state, the hour and minute text and a flag for a
 * failed confirm. It derives the selected date and time from these on every recomposition and
 * passes them to the quick-date row, the time selector and the summary line. Confirm emits a
 * SmjDateSelection, null to clear, or nothing while the time is invalid.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Returns the next Monday, rolling over to the following week when [date] is Monday. */
internal fun nextSmjMonday(date: LocalDate): LocalDate {
    // Counts days forward to Monday, wrapped into 0..6; for example Wednesday (3) gives (1 - 3 +
    // 7) % 7 = 5, and Monday gives 0, which the next line turns into 7.
    val daysUntilMonday = (DayOfWeek.MONDAY.value - date.dayOfWeek.value + 7) % 7
    return date.plusDays(if (daysUntilMonday == 0) 7L else daysUntilMonday.toLong())
}

/**
 * Returns a time only when both parts parse and are in range. An empty field, "24" or "60" gives
 * null. "09" and "9" both parse to 9.
 */
internal fun smjTimeOrNull(hour: String, minute: String): LocalTime? {
    val h = hour.toIntOrNull()
    val m = minute.toIntOrNull()
    return if (h == null || m == null || h !in 0..23 || m !in 0..59) null else LocalTime.of(h, m)
}

/**
 * Material3 DatePicker keeps dates as millis at UTC midnight, so the date is pinned to UTC here
 * and not to the device zone. Otherwise the calendar could show the day before or after.
 */
internal fun LocalDate.toSmjDatePickerMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/**
 * Reads the millis back in UTC to match toSmjDatePickerMillis, so converting a date there and back
 * returns the same date.
 */
internal fun smjDatePickerMillisToDate(millis: Long): LocalDate =
    Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()

/**
 * A selection without a time means the start of that day in zoneId. A local time that falls in a
 * daylight-saving gap is moved later by the length of the gap, as ZonedDateTime does.
 */
internal fun SmjDateSelection.toInstant(zoneId: ZoneId): Instant {
    val dateTime = date.atTime(time ?: LocalTime.MIDNIGHT)
    return dateTime.atZone(zoneId).toInstant()
}

/** Bottom-sheet date picker with quick dates and an optional time input. */
@Composable
internal fun SmjDatePickerSheet(
    title: String,
    initialDate: LocalDate,
    initialTime: LocalTime?,
    allowClear: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (SmjDateSelection?) -> Unit,
) {
    // Whether a time was passed in sets the mode for the whole sheet: it decides if the time
    // fields are shown, if they are checked on confirm, and the sheet height.
    val hasInitialTime = initialTime != null
    // Taken once when the sheet is first composed, so the quick dates and the "今天" tag do not
    // change if midnight passes while the sheet is open.
    val today = remember { LocalDate.now() }
    // Skipping the partly expanded state makes the sheet open straight to its full height, which
    // the fractional column height below relies on.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = initialDate.toSmjDatePickerMillis(),
        initialDisplayedMonthMillis = initialDate.toSmjDatePickerMillis(),
        initialDisplayMode = DisplayMode.Picker,
    )
    // Keyed on the initial values, so the text resets when the caller passes a new date or time
    // and survives configuration changes otherwise. With no initial time it starts as "00" and is
    // never read.
    var hour by rememberSaveable(initialDate, initialTime) {
        mutableStateOf(formatSmjTimePart(initialTime?.hour ?: 0))
    }
    var minute by rememberSaveable(initialDate, initialTime) {
        mutableStateOf(formatSmjTimePart(initialTime?.minute ?: 0))
    }
    // Set only by a confirm that fails the time check and cleared by any time edit, so the error
    // appears after a confirm attempt and hides while the user is typing.
    var hasTriedConfirm by rememberSaveable { mutableStateOf(false) }

    // Derived from the picker state on each recomposition, so the summary, quick dates and confirm
    // button all follow taps on the calendar grid without extra state.
    val selectedDate = datePickerState.selectedDateMillis?.let(::smjDatePickerMillisToDate)
    // Stays null outside time mode even though the text fields hold "00", so no time is emitted
    // unless one was asked for.
    val selectedTime = if (hasInitialTime) smjTimeOrNull(hour, minute) else null
    val formatter = remember { DateTimeFormatter.ofPattern("yyyy年M月d日") }

    // Three outcomes: no date clears, but only when allowClear is set (otherwise the button is
    // disabled anyway); a time mode with unparsable fields only raises the error flag; every other
    // case emits the date with the time, or with null outside time mode.
    val confirm: () -> Unit = {
        when {
            selectedDate == null -> if (allowClear) onConfirm(null)
            hasInitialTime && selectedTime == null -> hasTriedConfirm = true
            else -> onConfirm(SmjDateSelection(selectedDate, selectedTime))
        }
    }
    // Null clears the selection and leaves the shown month as it is. A real date also moves the
    // displayed month, so a quick date in another month, such as next Monday at month end, is
    // shown.
    val selectDate: (LocalDate?) -> Unit = { date ->
        datePickerState.selectedDateMillis = date?.toSmjDatePickerMillis()
        if (date != null) datePickerState.displayedMonthMillis = date.toSmjDatePickerMillis()
    }
    // Keeps only digits and at most two of them, so "1a2" becomes "12" and pasted "123" becomes
    // "12". The range check waits until smjTimeOrNull runs on confirm.
    val updateHour: (String) -> Unit = { value ->
        hour = value.filter { it.isDigit() }.take(2)
        hasTriedConfirm = false
    }
    val updateMinute: (String) -> Unit = { value ->
        minute = value.filter { it.isDigit() }.take(2)
        hasTriedConfirm = false
    }
    // Writes both fields zero-padded, so a preset reads "09" and "00" and matches the preset
    // highlight in TimeSelector.
    val applyTimePreset: (LocalTime) -> Unit = { time ->
        hour = formatSmjTimePart(time.hour)
        minute = formatSmjTimePart(time.minute)
        hasTriedConfirm = false
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = SmjAppRadii.sheet, topEnd = SmjAppRadii.sheet),
        containerColor = SmjAppColors.backgroundElevated,
        contentColor = SmjAppColors.textPrimary,
        scrimColor = Color.Black.copy(alpha = 0.50f),
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // The time section needs more room, so time mode takes 92% of the height and date-only
        // mode 80%. imePadding lifts the content above the keyboard while an hour or minute field
        // has focus.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(if (hasInitialTime) 0.92f else 0.80f)
                .navigationBarsPadding()
                .imePadding(),
        ) {
            // Header and summary stay pinned above the scrolling body.
            Column(
                modifier = Modifier.padding(
                    start = SmjAppSpacing.space20,
                    top = 0.dp,
                    end = SmjAppSpacing.space20,
                    bottom = SmjAppSpacing.space8,
                ),
            ) {
                Text(
                    text = title,
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.pageTitle,
                )
                Spacer(modifier = Modifier.height(SmjAppSpacing.space8))
                // Stands in for the DatePicker headline, which is hidden below. It uses the
                // primary color only when a date is selected.
                Text(
                    text = buildSelectionSummary(selectedDate, selectedTime, today, formatter),
                    color = if (selectedDate != null) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.body,
                )
            }

            // Weight 1 fills the space between the pinned header and the pinned button row. The
            // scroll lets the calendar and time fields fit on short screens or when the keyboard
            // is open.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The title, headline and mode toggle are removed, leaving only the calendar grid.
                // Text input mode can never be reached, because initialDisplayMode is Picker.
                DatePicker(
                    state = datePickerState,
                    modifier = Modifier.fillMaxWidth(),
                    title = null,
                    headline = null,
                    showModeToggle = false,
                    colors = DatePickerDefaults.colors(
                        containerColor = SmjAppColors.backgroundElevated,
                        titleContentColor = SmjAppColors.textPrimary,
                        headlineContentColor = SmjAppColors.textPrimary,
                        weekdayContentColor = SmjAppColors.textSecondary,
                        subheadContentColor = SmjAppColors.textSecondary,
                        navigationContentColor = SmjAppColors.textPrimary,
                        yearContentColor = SmjAppColors.textPrimary,
                        selectedYearContainerColor = SmjAppColors.actionPrimary,
                        selectedYearContentColor = SmjAppColors.textOnPrimary,
                        currentYearContentColor = SmjAppColors.actionPrimary,
                        selectedDayContainerColor = SmjAppColors.actionPrimary,
                        selectedDayContentColor = SmjAppColors.textOnPrimary,
                        todayContentColor = SmjAppColors.actionPrimary,
                        todayDateBorderColor = SmjAppColors.actionPrimary,
                        dayContentColor = SmjAppColors.textPrimary,
                    ),
                )

                Text(
                    text = "快捷日期",
                    modifier = Modifier.padding(
                        start = SmjAppSpacing.space20,
                        top = SmjAppSpacing.space8,
                        end = SmjAppSpacing.space20,
                    ),
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
                Spacer(modifier = Modifier.height(SmjAppSpacing.space8))
                // The quick dates go through selectDate, so they move the calendar page as well as
                // the selection.
                QuickDateActions(
                    selectedDate = selectedDate,
                    today = today,
                    allowClear = allowClear,
                    onSelectDate = selectDate,
                )

                // Spacing differs by mode only to leave a wider bottom gap around the time block.
                if (hasInitialTime) {
                    Spacer(modifier = Modifier.height(SmjAppSpacing.space20))
                    TimeSelector(
                        hour = hour,
                        minute = minute,
                        invalid = hasTriedConfirm && selectedTime == null,
                        onHourChange = updateHour,
                        onMinuteChange = updateMinute,
                        onPreset = applyTimePreset,
                    )
                    Spacer(modifier = Modifier.height(SmjAppSpacing.space20))
                } else {
                    Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
                }
            }

            HorizontalDivider(color = SmjAppColors.borderSubtle)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space12),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = SmjAppSizes.touchTarget),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = SmjAppColors.actionPrimary),
                    border = BorderStroke(1.dp, SmjAppColors.borderDefault),
                ) {
                    Text(text = "取消", style = SmjAppTextStyles.button)
                }
                // Disabled when nothing is selected and clearing is not allowed, because confirm
                // would then do nothing.
                Button(
                    onClick = confirm,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = SmjAppSizes.touchTarget),
                    enabled = selectedDate != null || allowClear,
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = SmjAppColors.actionPrimary,
                        contentColor = SmjAppColors.textOnPrimary,
                        disabledContainerColor = SmjAppColors.backgroundSubtle,
                        disabledContentColor = SmjAppColors.textTertiary,
                    ),
                ) {
                    Text(text = "确定", style = SmjAppTextStyles.button)
                }
            }
        }
    }
}

@Composable
private fun QuickDateActions(
    selectedDate: LocalDate?,
    today: LocalDate,
    allowClear: Boolean,
    onSelectDate: (LocalDate?) -> Unit,
) {
    // Offers today, tomorrow and next Monday, plus a clear entry that sets the selection to null
    // when clearing is allowed.
    val options = buildList {
        add("今天" to today)
        add("明天" to today.plusDays(1))
        add("下周一" to nextSmjMonday(today))
        if (allowClear) add("清除" to null)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SmjAppSpacing.space20),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        // Comparing with a null date marks the clear entry as selected whenever no date is picked.
        // Two entries can show as selected together only if they resolve to the same date, which
        // does not happen here because next Monday is always at least one day after today.
        options.forEach { (label, date) ->
            QuickAction(
                label = label,
                selected = selectedDate == date,
                onClick = { onSelectDate(date) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun TimeSelector(
    hour: String,
    minute: String,
    invalid: Boolean,
    onHourChange: (String) -> Unit,
    onMinuteChange: (String) -> Unit,
    onPreset: (LocalTime) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = SmjAppSpacing.space20)) {
        Text(
            text = "选择时间",
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
        )
        Spacer(modifier = Modifier.height(SmjAppSpacing.space8))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            // Both fields get the same invalid flag because the check covers the pair: either part
            // alone can make the time invalid.
            TimeInput(
                value = hour,
                suffix = "时",
                invalid = invalid,
                onValueChange = onHourChange,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = ":",
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.pageTitle,
                fontWeight = OemFontWeights.semiBold,
            )
            TimeInput(
                value = minute,
                suffix = "分",
                invalid = invalid,
                onValueChange = onMinuteChange,
                modifier = Modifier.weight(1f),
            )
        }
        if (invalid) {
            Spacer(modifier = Modifier.height(SmjAppSpacing.space4))
            Text(
                text = "请输入有效时间（小时 00–23，分钟 00–59）",
                color = SmjAppColors.stateDanger,
                style = SmjAppTextStyles.caption,
            )
        }
        Spacer(modifier = Modifier.height(SmjAppSpacing.space8))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            // Sets the current time cut to whole minutes. It is never shown as selected because
            // the current time changes.
            QuickAction(
                label = "现在",
                selected = false,
                onClick = { onPreset(LocalTime.now().withSecond(0).withNano(0)) },
                modifier = Modifier.weight(1f),
            )
            // A preset is highlighted when the parsed fields equal it, so typed "9" and "0" also
            // highlight 09:00.
            listOf(
                LocalTime.of(9, 0),
                LocalTime.of(12, 0),
                LocalTime.of(18, 0),
            ).forEach { preset ->
                QuickAction(
                    label = preset.format(DateTimeFormatter.ofPattern("HH:mm")),
                    selected = smjTimeOrNull(hour, minute) == preset,
                    onClick = { onPreset(preset) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun TimeInput(
    value: String,
    suffix: String,
    invalid: Boolean,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The number keyboard is only a hint; digit filtering and the length cap come from the
    // callbacks passed in.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.heightIn(min = 56.dp),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        isError = invalid,
        shape = RoundedCornerShape(SmjAppRadii.control),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = SmjAppColors.textPrimary,
            unfocusedTextColor = SmjAppColors.textPrimary,
            focusedContainerColor = SmjAppColors.backgroundSurface,
            unfocusedContainerColor = SmjAppColors.backgroundSurface,
            focusedBorderColor = SmjAppColors.actionPrimary,
            unfocusedBorderColor = SmjAppColors.borderDefault,
            errorBorderColor = SmjAppColors.stateDanger,
            cursorColor = SmjAppColors.actionPrimary,
        ),
        textStyle = SmjAppTextStyles.cardTitle,
        suffix = {
            Text(
                text = suffix,
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
        },
    )
}

@Composable
private fun QuickAction(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(SmjAppRadii.control)
    // Surface with onClick handles the click and ripple. The selected state changes the fill, the
    // text color and the border together.
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = SmjAppSizes.touchTarget),
        shape = shape,
        color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSurface,
        contentColor = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
        border = BorderStroke(1.dp, if (selected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle),
    ) {
        // The Box fills the Surface so the label is centered in the weighted width, not hugging
        // the left edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SmjAppSizes.touchTarget),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label,
                style = SmjAppTextStyles.label,
                fontWeight = if (selected) OemFontWeights.semiBold else OemFontWeights.medium,
            )
        }
    }
}

private fun buildSelectionSummary(
    selectedDate: LocalDate?,
    selectedTime: LocalTime?,
    today: LocalDate,
    formatter: DateTimeFormatter,
): String {
    // Returns a placeholder when nothing is selected. Otherwise the parts are the formatted date,
    // then " · 今天" when it is today, then " · HH:mm" when a time is present.
    if (selectedDate == null) return "未选择日期"
    return buildString {
        // The pattern uses M and d, so month and day are not zero-padded, while the time below is
        // always two digits per part.
        append(selectedDate.format(formatter))
        if (selectedDate == today) append(" · 今天")
        if (selectedTime != null) {
            append(" · ")
            append(selectedTime.format(DateTimeFormatter.ofPattern("HH:mm")))
        }
    }
}

/**
 * Pads to two digits, so 7 becomes "07". Locale.ROOT keeps ASCII digits whatever the default
 * locale uses for numerals, so smjTimeOrNull can parse the result again.
 */
private fun formatSmjTimePart(value: Int): String = "%02d".format(Locale.ROOT, value)
