/*
 * Renders UnifiedBackButton with the stored back callback whenever this slot is invoked within a
 * row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class MembershipBackButtonSlot(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        UnifiedBackButton(onBack = onBack)
    }
}
