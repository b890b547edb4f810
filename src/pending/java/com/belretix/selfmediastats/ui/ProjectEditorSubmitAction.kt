package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.TemplateLabels

/**
 * canEdit, labels, onSave and preview are fixed when this lambda is built. The MutableState fields
 * are passed as holders rather than current values. Rebuild the action whenever the fixed
 * arguments change.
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
