/*
 * Edits free-form delivery text in a long text field, labelled with the template's delivery label
 * and showing a fixed hint.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.domain.TemplateLabels

@Composable
internal fun ProjectEditorGeneralDeliveryContent(labels: TemplateLabels, generalDeliveryInfo: MutableState<String>) {
    // Every edit replaces the whole string, with no length limit, unlike the note field.
    ProjectLongTextField(
        labels.delivery,
        generalDeliveryInfo.value,
        remember(generalDeliveryInfo) { { value: String -> generalDeliveryInfo.value = value } },
        "填写交付进度、链接或说明"
    )
}
