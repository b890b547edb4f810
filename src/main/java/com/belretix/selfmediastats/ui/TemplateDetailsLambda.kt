/*
 * Chooses one detail section based on the ledger template. The SelfMedia template gets a fixed
 * publish-links section. Every other template gets a section titled by its delivery label and
 * filled with the general delivery content.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.TemplateLabels

internal class TemplateDetailsLambda(
    private val template: LedgerTemplate,
    private val labels: TemplateLabels,
    private val publishLinksContent: @Composable () -> Unit,
    private val generalDeliveryContent: @Composable () -> Unit
) {
    @Composable
    operator fun ColumnScope.invoke() {
        if (template == LedgerTemplate.SelfMedia) {
            DetailSection(title = "发布链接") {
                publishLinksContent()
            }
        } else {
            DetailSection(title = labels.delivery) {
                generalDeliveryContent()
            }
        }
    }
}
