/*
 * Renders the category settings page for a ledger: a switch between level 1 and level 2, that
 * level's category list with long-press drag reordering, a note card and an add button, plus name
 * dialogs for adding and renaming. CategoryManagementScreen owns all state, namely the selected
 * level, the local row order, the drag target and offset, and which dialog is open. It passes that
 * state down to CategoryOptionRow, which turns pointer gestures into calls back into the screen.
 * Row order changes only locally while a drag runs: onReorder gets the new id order when the drag
 * ends, and a cancelled drag restores the sorted order. Saves, toggles and deletes are not applied
 * here but forwarded through onSave, onToggleActive and onDelete, and every editing control is
 * disabled unless write access is Editable.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.domain.CategoryRules
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.TemplateLabels
import kotlin.comparisons.compareBy

/**
 * Lists the categories of the selected level and lets editors add, rename, toggle and reorder them.
 */
@Composable
fun CategoryManagementScreen(
    labels: TemplateLabels,
    categories: List<CategoryOption>,
    initialLevel: Int,
    writeAccess: LedgerWriteAccess,
    onBack: () -> Unit,
    onSave: (level: Int, name: String, categoryId: String?) -> Unit,
    onToggleActive: (CategoryOption, Boolean) -> Unit,
    onReorder: (level: Int, orderedIds: List<String>) -> Unit,
    onDelete: (CategoryOption) -> Unit,
) {
    // Clamped to the two levels the switch offers, so 0 becomes 1 and 5 becomes 2. Keying remember
    // on initialLevel reselects the level whenever the caller passes a new initial level; taps on
    // the switch only hold until then.
    var selectedLevel by remember(initialLevel) { mutableIntStateOf(initialLevel.coerceIn(1, 2)) }
    var editing by remember { mutableStateOf<CategoryOption?>(null) }
    var addDialogOpen by remember { mutableStateOf(false) }
    // Recomputed on every recomposition. It keeps rows of the selected level that have no
    // deletedAt and orders them by sortOrder, then by name when sortOrder is equal. For example,
    // (2,"B"), (1,"C"), (1,"A") becomes A, C, B. It is also the order a cancelled drag returns to.
    val configuredRows = categories
        .filter { it.level == selectedLevel && it.deletedAt == null }
        .sortedWith(compareBy({ it.sortOrder }, { it.name }))
    // Mutable copy of the order that drags rearrange. It is rebuilt from configuredRows only when
    // categories or the level change, so a dropped order stays on screen until the caller supplies
    // a different list.
    val rows = remember(categories, selectedLevel) { mutableStateOf(configuredRows) }
    // Drag state is keyed on the level, so switching levels clears the target, offset and flag
    // together.
    var dragTarget by remember(selectedLevel) { mutableStateOf<String?>(null) }
    var dragOffset by remember(selectedLevel) { mutableFloatStateOf(0f) }
    var dragging by remember(selectedLevel) { mutableStateOf(false) }
    // Any access other than Editable makes the page read-only: the add button is hidden, the
    // handle gets no gesture, the rename tap is disabled and the switch is passive.
    val canEdit = writeAccess == LedgerWriteAccess.Editable
    val labelName = if (selectedLevel == 1) labels.primaryCategory else labels.secondaryCategory
    // Half of the nominal single-row height, in pixels. A dragged row must travel past this
    // distance before it swaps with a neighbour, and each swap shifts the offset back by twice
    // this value.
    val rowHalfHeight = with(LocalDensity.current) { SmjAppSizes.listRowSingle.toPx() / 2f }
    val pageTitle = if (labels.showCreatorAccounts) "合作类型" else "项目类型设置"

    Box(modifier = Modifier
        .fillMaxSize()
        .background(unifiedPageBackground)) {
        Column(modifier = Modifier.fillMaxSize()) {
            UnifiedFixedHeader(title = pageTitle, onBack = onBack)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = SmjAppSizes.pageHorizontal, vertical = SmjAppSpacing.space16),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
            ) {
                // Changing the level reruns the filter above and rekeys both rows and the drag
                // state.
                CategoryLevelSwitch(
                    primaryLabel = labels.primaryCategory,
                    secondaryLabel = labels.secondaryCategory,
                    selectedLevel = selectedLevel,
                    onSelect = { selectedLevel = it },
                )
                Text(
                    text = "当前对应商单字段：$labelName",
                    color = SmjAppColors.actionPrimary,
                    style = SmjAppTextStyles.caption,
                    fontWeight = OemFontWeights.medium,
                )
                // The explanatory banner appears only for ReadOnly, although canEdit is false for
                // every non-Editable value.
                if (writeAccess == LedgerWriteAccess.ReadOnly) {
                    Surface(
                        shape = RoundedCornerShape(SmjAppRadii.card),
                        color = SmjAppColors.stateNeutralSoft,
                    ) {
                        Text(
                            text = "当前账本由其他成员维护，分类边界保持只读",
                            modifier = Modifier.padding(
                                horizontal = SmjAppSpacing.space12,
                                vertical = SmjAppSpacing.space8,
                            ),
                            color = SmjAppColors.textSecondary,
                            style = SmjAppTextStyles.caption,
                        )
                    }
                }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(SmjAppRadii.card),
                    color = SmjAppColors.backgroundSurface,
                    shadowElevation = SmjAppElevations.contentSurface,
                ) {
                    Column {
                        // Placeholder shown when the selected level has no undeleted categories;
                        // the loop below then draws nothing.
                        if (rows.value.isEmpty()) {
                            Text(
                                text = "暂无$labelName",
                                modifier = Modifier.padding(SmjAppSpacing.space16),
                                color = SmjAppColors.textSecondary,
                                style = SmjAppTextStyles.caption,
                            )
                        }
                        // key(option.id) keeps each row's composition, and with it the running
                        // pointerInput gesture, attached to its category when rows swap. Without
                        // it, a swap would move the gesture onto whichever row now sits in that
                        // slot.
                        rows.value.forEachIndexed { index, option ->
                            key(option.id) {
                                // onDragEnd reports the whole id order of this level once per
                                // gesture, not once per swap. onDragCancel discards local swaps by
                                // resetting rows to configuredRows.
                                CategoryOptionRow(
                                    option = option,
                                    canEdit = canEdit,
                                    dragging = dragging && dragTarget == option.id,
                                    dragOffset = dragOffset,
                                    onDragStart = {
                                        dragTarget = option.id
                                        dragOffset = 0f
                                        dragging = true
                                    },
                                    onDrag = { delta ->
                                        dragOffset += delta
                                        // Swap with the neighbour once the row has moved past half a row height.
                                        val current = rows.value.indexOfFirst { it.id == option.id }
                                        val target = when {
                                            // If the dragged id is no longer in the list, for
                                            // example after categories changed mid-drag, target
                                            // equals current and nothing moves.
                                            current < 0 -> current
                                            // Moves one slot at most per drag event, and never
                                            // past the last row; the check below it guards the
                                            // first row in the same way.
                                            dragOffset > rowHalfHeight && current < rows.value.lastIndex -> current + 1
                                            dragOffset < -rowHalfHeight && current > 0 -> current - 1
                                            else -> current
                                        }
                                        if (target != current) {
                                            // removeAt happens before add, so target is an index
                                            // in the list without the dragged item; for adjacent
                                            // moves this places the item exactly in its
                                            // neighbour's slot.
                                            rows.value = rows.value.toMutableList().apply { add(target, removeAt(current)) }
                                            // Keeps the row visually under the finger. With
                                            // rowHalfHeight 28 and rows [A,B,C], dragging A to
                                            // offset 30 gives current 0 and target 1. The list
                                            // becomes [B,A,C] and the offset becomes 30 − 56 =
                                            // −26, so A is drawn near its new slot instead of
                                            // jumping a full row.
                                            dragOffset += if (target > current) -rowHalfHeight * 2f else rowHalfHeight * 2f
                                        }
                                    },
                                    onDragEnd = {
                                        dragging = false
                                        dragTarget = null
                                        dragOffset = 0f
                                        onReorder(selectedLevel, rows.value.map(CategoryOption::id))
                                    },
                                    onDragCancel = {
                                        dragging = false
                                        dragTarget = null
                                        dragOffset = 0f
                                        rows.value = configuredRows
                                    },
                                    onToggleActive = { enabled -> onToggleActive(option, enabled) },
                                    onRename = { if (canEdit) editing = option },
                                )
                            }
                            // Dividers go only between rows. They are inset by the handle width so
                            // they start under the name column.
                            if (index != rows.value.lastIndex) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = SmjAppSizes.touchTarget),
                                    color = SmjAppColors.borderSubtle,
                                )
                            }
                        }
                    }
                }
                // Static note card about deactivated categories; it shows in both read-only and
                // editable modes.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(SmjAppRadii.card),
                    color = SmjAppColors.backgroundSurface,
                ) {
                    Text(
                        text = "历史项目仍可保留已停用分类；新录入只接收启用中的分类。",
                        modifier = Modifier.padding(SmjAppSpacing.space16),
                        color = SmjAppColors.textSecondary,
                        style = SmjAppTextStyles.caption,
                    )
                }
                // The add entry exists only for editors, so the add dialog cannot open in
                // read-only mode.
                if (canEdit) {
                    CategoryBottomButton(
                        label = "新增$labelName",
                        onClick = { addDialogOpen = true },
                    )
                }
                Spacer(Modifier.height(SmjAppSpacing.space8))
            }
        }
    }

    // Adds to the currently selected level. ledgerId comes from the first element of the full
    // categories list, whatever its level or deletion state. onConfirm closes the dialog first and
    // then forwards a null id to mark a new category.
    if (addDialogOpen) {
        CategoryNameDialog(
            title = "新增$labelName",
            initialName = "",
            categories = categories,
            level = selectedLevel,
            ledgerId = categories.firstOrNull()?.ledgerId.orEmpty(),
            categoryId = null,
            onDismiss = { addDialogOpen = false },
            onConfirm = { name ->
                addDialogOpen = false
                onSave(selectedLevel, name, null)
            },
        )
    }
    // Renaming uses the option's own level and ledger rather than selectedLevel. Both confirm and
    // delete clear editing before forwarding, so the dialog closes whatever the caller does next.
    editing?.let { option ->
        CategoryNameDialog(
            title = "修改分类名称",
            initialName = option.name,
            categories = categories,
            level = option.level,
            ledgerId = option.ledgerId,
            categoryId = option.id,
            onDismiss = { editing = null },
            onConfirm = { name ->
                editing = null
                onSave(option.level, name, option.id)
            },
            onDelete = {
                editing = null
                onDelete(option)
            },
        )
    }
}

/**
 * Two equal-width segments for levels 1 and 2. The one matching selectedLevel gets the soft
 * primary fill and primary text colour. A tap only reports the level through onSelect and leaves
 * the state to the caller.
 */
@Composable
private fun CategoryLevelSwitch(
    primaryLabel: String,
    secondaryLabel: String,
    selectedLevel: Int,
    onSelect: (Int) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SmjAppColors.backgroundSurface, RoundedCornerShape(SmjAppRadii.card))
            .padding(SmjAppSpacing.space4),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
    ) {
        listOf(1 to primaryLabel, 2 to secondaryLabel).forEach { option ->
            val selected = option.first == selectedLevel
            Surface(
                onClick = { onSelect(option.first) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = if (selected) SmjAppColors.actionPrimarySoft else Color.Transparent,
                shadowElevation = 0.dp,
            ) {
                Text(
                    text = option.second,
                    modifier = Modifier.padding(vertical = SmjAppSpacing.space8),
                    color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.label,
                    fontWeight = OemFontWeights.medium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * One category row with a drag handle, a name and status block that opens renaming, and an active
 * switch. It holds no state of its own: dragging and dragOffset come from the screen and only
 * change how the row is drawn.
 */
@Composable
internal fun CategoryOptionRow(
    option: CategoryOption,
    canEdit: Boolean,
    dragging: Boolean,
    dragOffset: Float,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onToggleActive: (Boolean) -> Unit,
    onRename: () -> Unit,
) {
    // The running gesture reads the latest callbacks, which work on the current list.
    val currentOnDragStart by rememberUpdatedState(onDragStart)
    val currentOnDrag by rememberUpdatedState(onDrag)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)
    val currentOnDragCancel by rememberUpdatedState(onDragCancel)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer {
                // translationY in graphicsLayer moves only the drawing, not the layout. Neighbours
                // therefore stay put until the screen actually swaps list entries.
                translationY = if (dragging) dragOffset else 0f
                alpha = if (dragging) 0.92f else 1f
            },
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = if (dragging) SmjAppColors.actionPrimarySoft else Color.Transparent,
        shadowElevation = if (dragging) SmjAppSpacing.space12 else 0.dp,
        border = if (dragging) {
            BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.actionPrimary)
        } else {
            null
        },
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
        ) {
            Box(
                modifier = Modifier
                    .size(SmjAppSizes.touchTarget)
                    .pointerInput(option.id, canEdit) {
                        // Returning early leaves the handle without any gesture detector, so
                        // read-only rows cannot be dragged. The option.id and canEdit keys restart
                        // this block when either changes.
                        if (!canEdit) return@pointerInput
                        // A long press is required before dragging starts, so a quick swipe on the
                        // handle still scrolls the page. Consuming each change keeps the enclosing
                        // verticalScroll from scrolling too, and only the vertical component of
                        // each movement is forwarded.
                        detectDragGesturesAfterLongPress(
                            onDragStart = { currentOnDragStart() },
                            onDragEnd = { currentOnDragEnd() },
                            onDragCancel = { currentOnDragCancel() },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                currentOnDrag(dragAmount.y)
                            },
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    SmjAppIcons.list,
                    contentDescription = if (canEdit) "长按拖动${option.name}排序" else null,
                    modifier = Modifier.size(SmjAppSizes.iconCompact),
                    tint = SmjAppColors.iconSecondary,
                )
            }
            // Tapping the name area opens the rename dialog only for editors. onRename passed from
            // the screen also checks canEdit.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(enabled = canEdit, onClick = onRename)
                    .padding(vertical = SmjAppSpacing.space12),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
            ) {
                // Inactive categories stay listed but are drawn in the secondary colour, and the
                // caption below switches to the deactivated wording.
                Text(
                    text = option.name,
                    color = if (option.isActive) SmjAppColors.textPrimary else SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.label,
                )
                Text(
                    text = if (option.isActive) "填写项目时可选" else "已停用 · 历史项目仍保留",
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
            }
            // A null onCheckedChange leaves the switch passive, so it shows the state without
            // reacting to taps.
            Switch(
                checked = option.isActive,
                onCheckedChange = if (canEdit) onToggleActive else null,
            )
        }
    }
}

/**
 * Name input shared by adding and renaming. Saving requires a trimmed name that is not empty and
 * that CategoryRules.nameAvailable accepts. onConfirm receives the trimmed text, and a delete
 * action and note appear only when onDelete is given.
 */
@Composable
private fun CategoryNameDialog(
    title: String,
    initialName: String,
    categories: List<CategoryOption>,
    level: Int,
    ledgerId: String,
    categoryId: String?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    onDelete: (() -> Unit)? = null,
) {
    // Keyed on initialName so a dialog opened for a different category starts from that category's
    // name.
    val nameState = remember(initialName) { mutableStateOf(initialName) }
    val trimmed = nameState.value.trim()
    // The availability check is skipped for blank input, so an empty field shows no duplicate
    // warning. The blank state is handled by the Save button instead. categoryId is null when
    // adding.
    val duplicate = trimmed.isNotEmpty() && !CategoryRules.nameAvailable(categories, ledgerId, level, trimmed, categoryId)
    // Save stays disabled while the name is blank or duplicate. The value passed to onConfirm is
    // the trimmed text, not the raw field.
    GlassDialogScaffold(
        title = title,
        subtitle = "同一分类层级内名称不能重复",
        onDismiss = onDismiss,
        actions = {
            GlassDialogTextAction("取消", onDismiss)
            // Deleting is offered only when renaming. The repository decides by CategoryDeleteDecision:
            // a category that projects still use is deactivated instead of removed.
            onDelete?.let { GlassDialogTextAction("删除", it) }
            GlassDialogPrimaryButton("保存", enabled = trimmed.isNotEmpty() && !duplicate, onClick = { onConfirm(trimmed) })
        },
    ) {
        GlassDialogTextField(
            value = nameState.value,
            onValueChange = { nameState.value = it.take(24) },
            label = "分类名称",
            singleLine = true,
        )
        if (duplicate) {
            Text("已存在同名分类", color = unifiedDanger, style = MaterialTheme.typography.bodySmall)
        }
        // The note shows only when renaming, the only case where a delete action exists.
        if (onDelete != null) {
            GlassDialogNote("删除后，已被项目使用的分类会改为停用，历史项目仍保留。")
        }
    }
}

/**
 * Full-width primary button at touch-target height with a leading add icon; the caller supplies
 * the label.
 */
@Composable
private fun CategoryBottomButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(SmjAppSizes.touchTarget),
        shape = RoundedCornerShape(SmjAppRadii.control),
        colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
    ) {
        Icon(SmjAppIcons.add, contentDescription = null)
        Text(label, style = SmjAppTextStyles.label)
    }
}
