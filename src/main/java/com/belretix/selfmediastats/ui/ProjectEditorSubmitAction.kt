/*
 * Validates the project editor's text fields and, when they pass, saves a copy of the preview deal
 * with the parsed names and amounts. The action lambda forwards to submit, which writes the result
 * to the shared validation message state before it either returns or calls onSave.
 * withEditedAmounts then turns the amount and percentage text into numbers.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState
import java.time.Instant

import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.TemplateLabels

/**
 * The states are read when the action runs, so later typing is seen. canEdit, labels and preview
 * are fixed when the lambda is built.
 */
internal fun projectEditorSubmitAction(
    canEdit: Boolean,
    labels: TemplateLabels,
    onSave: (Deal) -> Unit,
    preview: Deal,
    counterparty: MutableState<String>,
    projectName: MutableState<String>,
    amount: MutableState<String>,
    rebatePercent: MutableState<String>,
    commissionPercent: MutableState<String>,
    otherCost: MutableState<String>,
    generalCostMode: MutableState<CostMode>,
    generalCostValue: MutableState<String>,
    validationMessage: MutableState<String?>
): () -> Unit = {
    submit(
        canEdit = canEdit,
        labels = labels,
        onSave = onSave,
        preview = preview,
        counterparty = counterparty,
        projectName = projectName,
        amount = amount,
        rebatePercent = rebatePercent,
        commissionPercent = commissionPercent,
        otherCost = otherCost,
        generalCostMode = generalCostMode,
        generalCostValue = generalCostValue,
        validationMessage = validationMessage
    )
}

/**
 * Saves the form when the ledger is editable and the required fields hold. The message is set or
 * cleared on every call, so a corrected form drops the old message. The preview carries every
 * other field of the form; the fields passed as state are parsed here.
 */
internal fun submit(
    canEdit: Boolean,
    labels: TemplateLabels,
    onSave: (Deal) -> Unit,
    preview: Deal,
    counterparty: MutableState<String>,
    projectName: MutableState<String>,
    amount: MutableState<String>,
    rebatePercent: MutableState<String>,
    commissionPercent: MutableState<String>,
    otherCost: MutableState<String>,
    generalCostMode: MutableState<CostMode>,
    generalCostValue: MutableState<String>,
    validationMessage: MutableState<String?>,
) {
    // A read-only ledger returns before touching the message, so any earlier message stays as it
    // was.
    if (!canEdit) return
    // Rules are checked in order and only the first failure is shown. A blank counterparty
    // together with a bad amount reports only the counterparty.
    validationMessage.value = when {
        counterparty.value.isBlank() -> "请填写${labels.counterparty}"
        projectName.value.isBlank() -> "请填写${labels.projectName}"
        amount.value.toDoubleOrNull() == null -> "请填写合作金额"
        // Blank percentage text passes and is saved as 0. The general cost value is checked as a
        // percentage only in Rate mode, and other cost is not checked here at all.
        listOf(rebatePercent.value, commissionPercent.value).any { it.isNotBlank() && percentageFraction(it) == null } ||
            (generalCostMode.value == CostMode.Rate && generalCostValue.value.isNotBlank() &&
                percentageFraction(generalCostValue.value) == null) -> "比例需在 0–100 之间"
        else -> null
    }
    if (validationMessage.value != null) return
    // Names are trimmed, so " abc " is saved as "abc". withEditedAmounts runs after this copy, so
    // its numbers replace the preview's.
    onSave(
        preview.copy(
            brand = counterparty.value.trim(),
            product = projectName.value.trim(),
            updatedAt = Instant.now(),
        ).withEditedAmounts(
            amount.value,
            rebatePercent.value,
            commissionPercent.value,
            otherCost.value,
            generalCostMode.value,
            generalCostValue.value,
        ),
    )
}

/**
 * The form's money text applied to the deal: percentages are stored as fractions (12.5 gives
 * 0.125), and blank or unreadable text counts as 0.
 */
internal fun Deal.withEditedAmounts(
    amount: String,
    rebatePercent: String,
    commissionPercent: String,
    otherCost: String,
    generalCostMode: CostMode,
    generalCostValue: String,
): Deal = copy(
    amount = amount.toDoubleOrNull() ?: 0.0,
    rebateRate = percentageFraction(rebatePercent) ?: 0.0,
    platformCommissionRate = percentageFraction(commissionPercent) ?: 0.0,
    otherCost = otherCost.toDoubleOrNull() ?: 0.0,
    generalCostMode = generalCostMode.storageValue,
    generalCostValue = if (generalCostMode == CostMode.Rate) {
        // In Rate mode the text 12.5 is stored as 0.125, while in any other mode the same text is
        // stored as 12.5.
        percentageFraction(generalCostValue) ?: 0.0
    } else {
        generalCostValue.toDoubleOrNull() ?: 0.0
    },
)
