/*
 * Renders the finance section: an amount field with an error message, rebate-rate and platform-fee
 * rows that open a rate editor by setting rateEditorTarget, and a computed received amount. Each
 * value is recomputed from the shared MutableState strings on every recomposition, and nothing is
 * cached. Editing the amount clears amountError, and this file never sets it to true.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.domain.isCommissionVisible

internal class DealEditorFinanceItem(
    private val amount: MutableState<String>,
    private val amountError: MutableState<Boolean>,
    private val rebateRate: MutableState<String>,
    private val rateEditorTarget: MutableState<EditorRateTarget?>,
    private val contentFormat: MutableState<String>,
    private val channel: MutableState<String>,
    private val platformCommissionRate: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        UnifiedEditorSection(title = "财务核算") {
            // Each keystroke stores the raw text and then resets the error flag, so the message
            // disappears as soon as the user edits the field.
            EditorTextRow(
                label = "订单金额",
                value = amount.readAmount(),
                onValueChange = { amount.writeAmount(it); amountError.writeAmountError(false) },
                placeholder = "0.00",
                keyboardType = KeyboardType.Decimal,
                prefix = "¥",
            )
            // The message is shown only while the error flag is true.
            if (amountError.readAmountError()) {
                Text(
                    text = "订单金额必填且不能为负",
                    modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            EditorSectionDivider()
            EditorActionValueRow(
                label = "返点比例",
                value = percentLabel(rebateRate.readRebateRate().toDoubleOrNull() ?: 0.0),
                valueColor = Color(0xFFFF6B16),
                onClick = { rateEditorTarget.writeRateEditorTarget(EditorRateTarget.Rebate) },
            )
            EditorSectionDivider()
            // The fee is the amount times the current commission rate, and unparsable amounts
            // count as 0. For example, if currentCommissionRate returns 0.05, an amount of "200"
            // gives 10.0, while an empty amount gives 0.0.
            val fee = (amount.readAmount().toDoubleOrNull() ?: 0.0) *
                (currentCommissionRate(contentFormat, channel, platformCommissionRate))
            // The fee is always shown, but it is bold only for formats that have commission
            // visible.
            EditorActionValueRow(
                label = "平台费",
                value = editorMoney(fee),
                valueColor = Color(0xFFFF6B16),
                valueBold = contentFormat.readContentFormat().isCommissionVisible(),
                onClick = { rateEditorTarget.writeRateEditorTarget(EditorRateTarget.PlatformCommission) },
            )
            EditorSectionDivider()
            // The received amount is derived from the same five states, so it updates together
            // with the fee and rebate rows.
            UnifiedEditorCalculatedAmount(
                currentReceivedAmount(amount, rebateRate, contentFormat, channel, platformCommissionRate),
            )
        }
    }
}
