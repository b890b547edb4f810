/*
 * Decides which ledger features show for a template; creator accounts show only for the SelfMedia
 * template.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.LedgerTemplate

data class LedgerFeatureVisibility(
    val showCreatorAccounts: Boolean
) {
    companion object {
        fun forTemplate(template: LedgerTemplate): LedgerFeatureVisibility {
            return LedgerFeatureVisibility(
                showCreatorAccounts = template == LedgerTemplate.SelfMedia
            )
        }
    }
}
