/*
 * Shows a deal's contact as a compact row whose label text comes from TemplateLabels rather than a
 * fixed string.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.TemplateLabels

internal class ContactRow(
    private val labels: TemplateLabels,
    private val project: Deal
) {
    @Composable
    operator fun invoke() {
        ProjectCompactValueRow(
            label = labels.contact,
            value = project.prContact.orEmpty()
        )
    }
}
