/*
 * Renders the category rows as a column in which each row can be dragged to reorder, toggled
 * active or opened for editing. When there are no rows, it shows a prompt instead. All mutable
 * state lives in holders passed in by the caller, so every write made here is visible to that
 * caller. A drag runs through four callbacks. Start zeroes the offset, and each drag step swaps
 * the row with its neighbours as the offset crosses the threshold. End reports the new id order
 * through onReorder for the selected level, and cancel puts back configuredRows.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.belretix.selfmediastats.data.CategoryOption

private class CategoryRowsContent(
    private val currentFieldLabel: String,
    private val visibleRowsState: MutableState<List<CategoryOption>>,
    private val canEdit: Boolean,
    private val draggingCategoryIdState: MutableState<String?>,
    private val dragOffsetState: MutableFloatState,
    private val orderChangedState: MutableState<Boolean>,
    private val reorderThreshold: Float,
    private val onReorder: (Int, List<String>) -> Unit,
    private val selectedLevelState: MutableIntState,
    private val configuredRows: List<CategoryOption>,
    private val onToggleActive: (CategoryOption, Boolean) -> Unit,
    private val editingCategoryState: MutableState<CategoryOption?>,
) {
    /**
     * These delegates read and write the caller's state holders directly, so an assignment here
     * recomposes anything else that reads the same holder.
     */
    private var visibleRows by visibleRowsState
    private var draggingCategoryId by draggingCategoryIdState
    private var dragOffset by dragOffsetState
    private var orderChanged by orderChangedState
    /**
     * This one is read-only: only onDragEnd reads the level, and nothing here changes it.
     */
    private val selectedLevel by selectedLevelState
    private var editingCategory by editingCategoryState

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space8),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (visibleRows.isNotEmpty()) {
                visibleRows.forEachIndexed { index, option ->
                    key(option.id) {
                        // Only the row whose id matches the tracked drag id is drawn as dragging.
                        val isDragging = draggingCategoryId == option.id
                        // The remember keys are the holder objects and the option, so the lambda
                        // is rebuilt only when one of them is replaced. Resetting the offset and
                        // flag keeps leftover values from an earlier drag out of the new one.
                        val onDragStart = remember(draggingCategoryIdState, option, dragOffsetState, orderChangedState) {
                            {
                                draggingCategoryId = option.id
                                dragOffset = 0f
                                orderChanged = false
                            }
                        }
                        // Deltas add up in dragOffset, and each full threshold moves the row one
                        // slot. For example, with threshold 40, offset 30 and delta 55, the offset
                        // becomes 85. That is one swap down (offset 45), then another (offset 5),
                        // so the row moves two slots.
                        val onDrag = remember(dragOffsetState, visibleRowsState, option, reorderThreshold, orderChangedState) {
                            { deltaY: Float ->
                                dragOffset += deltaY
                                // The row's index is looked up by id in a copy of the current
                                // list, because earlier drag steps may already have moved the row
                                // since this lambda was created.
                                val reordered = visibleRows.toMutableList()
                                var fromIndex = reordered.indexOfFirst { it.id == option.id }
                                var moved = false

                                // Shift the row one slot for every full threshold of accumulated drag distance.
                                while (dragOffset > reorderThreshold && fromIndex < reordered.lastIndex) {
                                    // Removing the row and reinserting it one slot later swaps it
                                    // with its lower neighbour. At the last index the loop stops,
                                    // and the offset keeps growing.
                                    reordered.add(fromIndex + 1, reordered.removeAt(fromIndex))
                                    fromIndex += 1
                                    dragOffset -= reorderThreshold
                                    moved = true
                                }

                                // This mirrors the downward case for upward drags and stops at
                                // index 0.
                                while (dragOffset < -reorderThreshold && fromIndex > 0) {
                                    reordered.add(fromIndex - 1, reordered.removeAt(fromIndex))
                                    fromIndex -= 1
                                    dragOffset += reorderThreshold
                                    moved = true
                                }

                                // The list and flag are written only when a swap happened, so
                                // small deltas don't replace the list.
                                if (moved) {
                                    visibleRows = reordered
                                    orderChanged = true
                                }
                            }
                        }
                        // The full id order, as currently shown, is sent once per drag and only if
                        // some swap occurred. It is sent together with the selected level.
                        val onDragEnd = remember(
                            orderChangedState,
                            onReorder,
                            selectedLevelState,
                            visibleRowsState,
                            draggingCategoryIdState,
                            dragOffsetState,
                        ) {
                            {
                                if (orderChanged) {
                                    onReorder(selectedLevel, visibleRows.map { it.id })
                                }
                                // Clearing the drag id ends the dragging look, and the next drag
                                // starts from clean state.
                                draggingCategoryId = null
                                dragOffset = 0f
                                orderChanged = false
                            }
                        }
                        // Cancelling a drag restores the configured order.
                        val onDragCancel = remember(
                            visibleRowsState,
                            configuredRows,
                            draggingCategoryIdState,
                            dragOffsetState,
                            orderChangedState,
                        ) {
                            {
                                // Every swap made during this drag is dropped, because the list is
                                // replaced wholesale with configuredRows.
                                visibleRows = configuredRows
                                draggingCategoryId = null
                                dragOffset = 0f
                                orderChanged = false
                            }
                        }
                        // This binds the toggle to this row's option.
                        val onCheckedChange = remember(onToggleActive, option) {
                            { checked: Boolean -> onToggleActive(option, checked) }
                        }
                        // Setting editingCategory hands the option to whatever the caller shows
                        // for editing.
                        val onEdit = remember(option) {
                            { editingCategory = option }
                        }

                        // Each row gets the same dragOffset: what is left after the swaps, not the
                        // total distance dragged.
                        CategoryOptionRow(
                            option = option,
                            canEdit = canEdit,
                            isDragging = isDragging,
                            dragOffset = dragOffset,
                            onDragStart = onDragStart,
                            onDrag = onDrag,
                            onDragEnd = onDragEnd,
                            onDragCancel = onDragCancel,
                            onCheckedChange = onCheckedChange,
                            onEdit = onEdit,
                        )

                        // A divider goes between rows but not after the last one.
                        if (index < visibleRows.lastIndex) {
                            HorizontalDivider(
                                color = SmjAppColors.borderSubtle,
                            )
                        }
                    }
                }
            } else {
                // With no rows, a prompt appears that includes the current field label.
                Text(
                    text = "还没有${currentFieldLabel}，可从下方新增。",
                    style = SmjAppTextStyles.body,
                    color = SmjAppColors.textSecondary,
                    modifier = Modifier.padding(vertical = SmjAppSpacing.space24),
                )
            }
        }
    }
}
