/*
 * Private wrapper that passes the back callback straight to UnifiedBackButton.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable

@Composable
private fun AnnualDimensionAnalysisBackButton(onBack: () -> Unit) {
    UnifiedBackButton(onBack)
}
