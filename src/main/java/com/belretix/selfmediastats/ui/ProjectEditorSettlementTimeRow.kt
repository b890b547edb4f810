/*
 * Edits the settlement instant through the shared date-time row, with a fixed label.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.Instant

@Composable
internal fun ProjectEditorSettlementTimeRow(settlementAt: MutableState<Instant?>) {
    // This row takes no template labels, so its label is the same for every template.
    ProjectDateTimeRow(
        "收款时间",
        settlementAt.value,
        remember(settlementAt) { { value: Instant? -> settlementAt.value = value } }
    )
}
