package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.Receipt
import kotlin.collections.sortedWith

// Label on the left, value on the right; a blank value is shown as a dash.
@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = unifiedTextSecondary)
        Text(value.ifBlank { "—" }, color = unifiedTextPrimary, fontWeight = OemFontWeights.medium)
    }
}

@Composable
fun ProjectReceiptSection(
    receipts: List<Receipt>,
    receivedAmount: Double,
    pendingAmount: Double,
    editable: Boolean,
    onReceiptClick: (Receipt) -> Unit,
    onAddReceipt: (() -> Unit)?
) {
    DetailSection("收款记录") {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Equal weights give each tile half the row.
            ReceiptSummary("已收", receivedAmount, Color(0xFF0E8A5A), Modifier.weight(1f))
            ReceiptSummary("待收", pendingAmount, Color(0xFF7654C6), Modifier.weight(1f))
        }
        // An empty list still shows both summary tiles and, if set, the add button.
        if (receipts.isEmpty()) {
            Text("暂无收款记录", Modifier.padding(vertical = 10.dp), color = unifiedTextSecondary)
        } else {
            // Newest receipt date first, and receipts on the same date put the higher id first.
            // sortedWith returns a new list, so the caller's list keeps its order.
            receipts.sortedWith(compareByDescending<Receipt> { it.receiptDate }.thenByDescending { it.id }).forEach { receipt ->
                ReceiptRow(receipt, editable) { onReceiptClick(receipt) }
            }
        }
        // The add button depends only on whether a callback is passed, not on editable.
        if (onAddReceipt != null) {
            OutlinedButton(onClick = onAddReceipt, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(15.dp)) {
                Text("增加一笔收款（敬请期待）")
            }
        }
    }
}
