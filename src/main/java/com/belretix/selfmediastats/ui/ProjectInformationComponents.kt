/*
 * Reusable Compose pieces for a project form: titled card sections, editable and read-only
 * label/value rows, a date-time row, category and account pickers, and a multi-line note field.
 * Every single-line row is drawn through ProjectRowFrame, which fixes the height, horizontal
 * padding and test tag and puts a weighted label on the left. The caller's content then shares the
 * row with that label by weight. Each picker row keeps its own remembered showPicker flag: a tap
 * on the row sets it, and the sheet is composed only while it is true. Date-times are turned into
 * text and back through the system default zone.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedTextField
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CreatorAccount

/**
 * Shows the title as a label above one surface that holds every row lambda, called in list order.
 */
@Composable
internal fun ProjectCompactSection(
    title: String,
    rows: List<@Composable () -> Unit>
) {
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
        Text(
            text = title,
            style = SmjAppTextStyles.label,
            color = SmjAppColors.textSecondary
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SmjAppRadii.card),
            color = SmjAppColors.backgroundSurface,
            shadowElevation = SmjAppSurfacePolicy.ordinary.elevation
        ) {
            Column {
                rows.forEachIndexed { index, row ->
                    row()
                    // A divider goes only between rows, so with 3 rows they follow indexes 0 and 1
                    // and nothing follows the last row.
                    if (shouldShowProjectRowDivider(index, rows.size)) {
                        HorizontalDivider(
                            color = SmjAppColors.borderSubtle,
                            modifier = Modifier.padding(horizontal = SmjAppSpacing.space16)
                        )
                    }
                }
            }
        }
    }
}

internal fun shouldShowProjectRowDivider(rowIndex: Int, rowCount: Int): Boolean {
    // For a count of 3 the range is 0..1, so index 2 is false. A count of 1 or 0 gives an empty
    // range, so one row or none gets no divider, and a negative index is false.
    return rowIndex in 0 until rowCount - 1
}

/**
 * The field is controlled by the caller's value. An edit the validator rejects is dropped before
 * onValueChange, so the shown text stays as it was.
 */
@Composable
internal fun ProjectCompactTextRow(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "选填",
    keyboardType: KeyboardType = KeyboardType.Text,
    suffix: String = "",
    accentColor: Color = unifiedAppPrimary,
    validator: (String) -> Boolean = { true }
) {
    ProjectRowFrame(label = label) {
        // Text keeps the normal primary text colour while accentColor is the default. Any other
        // accent colours the typed text itself. weight(1f) lets the field take the width that the
        // label leaves.
        BasicTextField(
            value = value,
            onValueChange = { newValue ->
                if (validator(newValue)) onValueChange(newValue)
            },
            textStyle = TextStyle(
                color = if (accentColor == unifiedAppPrimary) SmjAppColors.textPrimary else accentColor,
                fontSize = SmjAppTextStyles.cardTitle.fontSize,
                fontWeight = OemFontWeights.medium,
                textAlign = TextAlign.End
            ),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            modifier = Modifier
                .weight(1f)
                .height(SmjAppSizes.projectFieldControl)
                .background(SmjAppColors.backgroundSubtle, RoundedCornerShape(SmjAppRadii.control))
                .padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space8),
            decorationBox = { innerTextField ->
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                    // A whitespace-only value also counts as blank and shows the placeholder. The
                    // placeholder sits in the same end-aligned box, under the real text field.
                    if (value.isBlank()) {
                        Text(
                            text = placeholder,
                            style = SmjAppTextStyles.body,
                            color = SmjAppColors.textTertiary,
                            textAlign = TextAlign.End
                        )
                    }
                    // The inner field must be composed every time, or no editable text would be
                    // drawn.
                    innerTextField()
                }
            }
        )
        // With the default empty suffix no unit text is added after the field.
        if (suffix.isNotBlank()) {
            Text(
                text = suffix,
                style = SmjAppTextStyles.body,
                color = SmjAppColors.textSecondary,
                modifier = Modifier.padding(start = SmjAppSpacing.space4)
            )
        }
    }
}

@Composable
internal fun ProjectCompactValueRow(
    label: String,
    value: String,
    valueColor: Color = SmjAppColors.textPrimary,
    highlighted: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // The click modifier is attached only when onClick is given, so display-only rows get no click
    // handling.
    ProjectRowFrame(
        label = label,
        modifier = if (onClick == null) Modifier else Modifier.clickable(onClick = onClick)
    ) {
        // A blank value shows a dash. highlighted overrides valueColor with the primary colour and
        // switches to bold.
        Text(
            text = value.ifBlank { "—" },
            style = SmjAppTextStyles.cardTitle,
            color = if (highlighted) unifiedAppPrimary else valueColor,
            fontWeight = if (highlighted) OemFontWeights.bold else OemFontWeights.medium,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End
        )
    }
}

@Composable
internal fun ProjectDateTimeRow(
    label: String,
    value: Instant?,
    onValueChange: (Instant?) -> Unit,
    accent: Color = SmjAppColors.actionPrimary
) {
    // The same zone formats the shown value and converts the confirmed selection back. Because of
    // this, a pick shows the same wall-clock time it was made with.
    val zoneId = ZoneId.systemDefault()
    var showPicker by remember { mutableStateOf(false) }
    ProjectRowFrame(
        label = label,
        modifier = Modifier.clickable { showPicker = true }
    ) {
        // A null value shows the unset text in the secondary colour. Any set value shows as
        // year/month/day and 24-hour hour:minute in the accent colour.
        Text(
            text = value?.atZone(zoneId)?.format(ProjectDateTimeFormatter) ?: "未设置",
            style = SmjAppTextStyles.cardTitle,
            color = if (value == null) SmjAppColors.textSecondary else accent,
            fontWeight = OemFontWeights.medium,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End
        )
    }
    if (showPicker) {
        // With no value, the sheet opens at the current time with seconds and nanos set to zero,
        // which matches the minute precision of the display.
        val current = value?.atZone(zoneId)?.toLocalDateTime()
            ?: LocalDateTime.now().withSecond(0).withNano(0)
        // allowClear lets the sheet confirm a null selection, which reaches onValueChange as null
        // and clears the value. The flag is reset before the callback runs.
        SmjDatePickerSheet(
            title = "选择$label",
            initialDate = current.toLocalDate(),
            initialTime = current.toLocalTime(),
            allowClear = true,
            onDismiss = { showPicker = false },
            onConfirm = { selection ->
                showPicker = false
                onValueChange(selection?.toInstant(zoneId))
            }
        )
    }
}

@Composable
internal fun ProjectRowFrame(
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    // The caller's modifier comes first in the chain, so a clickable covers the whole row, padding
    // included. The test tag is the label added to the fixed row prefix.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(SmjAppSizes.projectTableRow)
            .testTag("project_row_$label")
            .padding(horizontal = SmjAppSpacing.space16),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)
    ) {
        // With content at weight 1f, the label gets 0.86/1.86, about 46%, of the width left after
        // padding and spacing.
        Text(
            text = label,
            style = SmjAppTextStyles.body,
            color = SmjAppColors.textPrimary,
            modifier = Modifier.weight(0.86f)
        )
        content()
    }
}

/**
 * Shared by ProjectDateTimeRow and projectDateTimeText, so both show the same minute-precision
 * format.
 */
private val ProjectDateTimeFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")

/**
 * This is the read-only form: null gives a dash here, while the row shows its unset text instead.
 */
internal fun projectDateTimeText(instant: Instant?): String =
    instant?.atZone(ZoneId.systemDefault())?.format(ProjectDateTimeFormatter) ?: "—"

/**
 * A category picked from the active options of one level. A stored id that is no longer active
 * still shows its fallback name until another category is picked.
 */
@Composable
internal fun ProjectCategoryField(
    label: String,
    value: String,
    options: List<CategoryOption>,
    fallbackName: String,
    onSelected: (String) -> Unit,
    onManageCategories: () -> Unit,
) {
    var showPicker by remember { mutableStateOf(false) }
    // The stored id is looked up only among the given options. No match shows fallbackName rather
    // than the raw id.
    ProjectCompactValueRow(
        label = label,
        value = options.firstOrNull { it.id == value }?.name ?: fallbackName,
        onClick = { showPicker = true },
    )
    if (showPicker) {
        // Each option's test tag is built from its name, and the current id is passed as the
        // selection. onSelected goes straight to the sheet, and this field only clears its flag
        // through onDismiss.
        ProjectSelectionBottomSheet(
            title = "选择$label",
            subtitle = "停用的类型不在这里显示。",
            options = options.map { ProjectSelectionOption(it.id, it.name, "project_category_option_${it.name}") },
            selectedValue = value,
            testTag = "project_category_picker",
            onSelected = onSelected,
            onDismiss = { showPicker = false },
            manageLabel = "管理$label",
            onManage = onManageCategories,
        )
    }
}

/** The creator account a deal is published on; "不关联账号" clears the link. */
@Composable
internal fun ProjectAccountField(
    accounts: List<CreatorAccount>,
    value: Long?,
    onSelected: (Long?) -> Unit,
) {
    var showPicker by remember { mutableStateOf(false) }
    // A blank display label, such as for a null value, falls back to the no-account text.
    ProjectCompactValueRow(
        label = "发布账号",
        value = projectAccountDisplayLabel(value, accounts).ifBlank { "不关联账号" },
        onClick = { showPicker = true },
    )
    if (showPicker) {
        ProjectSelectionBottomSheet(
            title = "选择发布账号",
            subtitle = "账号来自账号矩阵。",
            options = listOf(ProjectSelectionOption<Long?>(null, "不关联账号", "project_account_option_none")) +
                accounts.map { account ->
                    ProjectSelectionOption<Long?>(
                        account.id,
                        projectAccountDisplayLabel(account.id, accounts),
                        "project_account_option_${account.id}",
                    )
                },
            selectedValue = value,
            testTag = "project_account_picker",
            onSelected = onSelected,
            onDismiss = { showPicker = false },
        )
    }
}

/** A multi-line text field with its label above it, for delivery notes and remarks. */
@Composable
internal fun ProjectLongTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
) {
    // This field is padded on all four sides and is not in ProjectRowFrame, so it has no fixed
    // height. minLines 3 keeps it at least three lines tall, and it can grow past that.
    Column(
        modifier = Modifier.padding(SmjAppSpacing.space16),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
    ) {
        Text(text = label, style = SmjAppTextStyles.body, color = SmjAppColors.textPrimary)
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = { Text(placeholder) },
            minLines = 3,
            shape = RoundedCornerShape(SmjAppRadii.control),
            colors = glassDialogTextFieldColors(),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SmjAppSizes.touchTarget)
                .testTag("project_long_text_$label"),
        )
    }
}
