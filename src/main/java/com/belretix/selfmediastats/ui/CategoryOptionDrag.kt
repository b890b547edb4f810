/*
 * Wraps Compose's long-press drag detector for category options, passing start, end and cancel
 * through unchanged and reducing each drag event to its vertical delta.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

/** 仅当允许编辑时才安装长按拖动，拖动时只上报纵向位移。 */
internal suspend fun PointerInputScope.detectCategoryOptionDrag(
    canEdit: Boolean,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onDrag: (Float) -> Unit,
) {
    // When canEdit is false nothing is awaited, so the scope handles no drag.
    if (canEdit) {
        // Each change is consumed so other consumption-checking handlers skip it; dragAmount.x is
        // discarded.
        detectDragGesturesAfterLongPress(
            onDragStart = { _: Offset -> onDragStart() },
            onDragEnd = onDragEnd,
            onDragCancel = onDragCancel,
            onDrag = { change: PointerInputChange, dragAmount: Offset ->
                change.consume()
                onDrag(dragAmount.y)
            },
        )
    }
}
