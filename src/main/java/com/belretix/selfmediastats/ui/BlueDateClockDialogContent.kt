/*
 * Builds the body of a date-and-time picker dialog in Jetpack Compose, editing a `LocalDateTime`
 * draft held in a caller-supplied `MutableState`. A gradient header shows the title and the
 * formatted draft. Five steppers (year, month, day, hour, minute) each replace the draft with the
 * result of `safeDateTime`, called with the current draft and one field moved by one. Because
 * `Content` reads `draft.value`, every replacement recomposes both the header and the steppers. A
 * footer row hands the final draft to `onConfirm`, or calls `onDismiss`, or calls `onClear` when
 * one is given.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDateTime

/**
 * The draft state belongs to the caller and is written to in place, so edits made here are visible
 * outside the dialog before any button is pressed.
 */
internal class BlueDateClockDialogContent(
    private val draft: MutableState<LocalDateTime>,
    private val onClear: (() -> Unit)?,
    private val onDismiss: () -> Unit,
    private val onConfirm: (LocalDateTime) -> Unit,
) {
    @Composable
    fun Content() {
        val title = "选择时间"
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Only the top corners are rounded, so the gradient band fits the top edge of a
            // rounded dialog.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFF2563EB),
                                Color(0xFF22C7E5),
                            ),
                        ),
                        shape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp),
                    )
                    .padding(20.dp),
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        title,
                        color = Color.White,
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // The header text is reformatted with `localDateTimeFormatter` on each
                    // recomposition, so it follows every stepper tap.
                    Text(
                        draft.value.format(localDateTimeFormatter),
                        color = Color.White,
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                }
            }

            Column(
                modifier = Modifier.padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Each year tap passes the current year plus or minus one to `safeDateTime`,
                    // keeping the other fields; for example, 2024 becomes a request for 2023 or
                    // 2025.
                    UnifiedDateTimeStepper(
                        label = "年",
                        value = draft.value.year.toString(),
                        onDecrement = { draft.value = safeDateTime(draft.value, year = draft.value.year - 1) },
                        onIncrement = { draft.value = safeDateTime(draft.value, year = draft.value.year + 1) },
                        modifier = Modifier.weight(1f),
                    )
                    // At the ends of the range the requested month falls outside 1 to 12.
                    // Decrementing January passes month = 0 and incrementing December passes 13,
                    // and `safeDateTime` decides the outcome.
                    UnifiedDateTimeStepper(
                        label = "月",
                        value = draft.value.monthValue.toString(),
                        onDecrement = { draft.value = safeDateTime(draft.value, month = draft.value.monthValue - 1) },
                        onIncrement = { draft.value = safeDateTime(draft.value, month = draft.value.monthValue + 1) },
                        modifier = Modifier.weight(1f),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The day request can likewise be 0 or one past the month's length, such as 32
                    // for the 31st. It is left to `safeDateTime` to resolve.
                    UnifiedDateTimeStepper(
                        label = "日",
                        value = draft.value.dayOfMonth.toString(),
                        onDecrement = { draft.value = safeDateTime(draft.value, day = draft.value.dayOfMonth - 1) },
                        onIncrement = { draft.value = safeDateTime(draft.value, day = draft.value.dayOfMonth + 1) },
                        modifier = Modifier.weight(1f),
                    )
                    // The hour is padded to two digits, so 7 shows as "07". Decrementing at hour 0
                    // passes -1 to `safeDateTime`.
                    UnifiedDateTimeStepper(
                        label = "时",
                        value = draft.value.hour.toString().padStart(2, '0'),
                        onDecrement = { draft.value = safeDateTime(draft.value, hour = draft.value.hour - 1) },
                        onIncrement = { draft.value = safeDateTime(draft.value, hour = draft.value.hour + 1) },
                        modifier = Modifier.weight(1f),
                    )
                    // The minute is padded the same way, so 5 shows as "05". Stepping at 0 or 59
                    // passes -1 or 60.
                    UnifiedDateTimeStepper(
                        label = "分",
                        value = draft.value.minute.toString().padStart(2, '0'),
                        onDecrement = { draft.value = safeDateTime(draft.value, minute = draft.value.minute - 1) },
                        onIncrement = { draft.value = safeDateTime(draft.value, minute = draft.value.minute + 1) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 18.dp, end = 18.dp, bottom = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The clear action is shown only when the caller provides `onClear`. Passing null
                // hides it entirely.
                if (onClear != null) {
                    TextButton(onClick = onClear) {
                        Text("清除")
                    }
                }
                // This weighted spacer takes up all the leftover width, pushing cancel and confirm
                // to the right edge whether or not the clear button is present.
                Spacer(modifier = Modifier.weight(1f))
                // Cancel does not restore the draft, so any steps already written remain in the
                // caller's state.
                TextButton(onClick = onDismiss) {
                    Text("取消")
                }
                // Confirm passes the draft's value at the moment of the tap. The 999 dp corner
                // radius makes the button a pill.
                Button(
                    onClick = { onConfirm(draft.value) },
                    shape = RoundedCornerShape(999.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    Text("确定")
                }
            }
        }
    }
}
