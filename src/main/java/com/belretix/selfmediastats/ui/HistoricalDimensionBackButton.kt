package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Navigation slot of the dimension analysis top bar.
internal class HistoricalDimensionBackButton(
  private val onBack: (() -> Unit),
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // The row scope goes unused; only the back callback reaches the button.
    UnifiedBackButton( onBack = onBack )
  }
}
