/*
 * Lays out the empty state for a dimension inside a full-width surface card, so it can sit as an
 * item in a lazy list.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

// List item wrapping the empty state in a full-width card.
internal class DimensionCardItem(
  private val dimension: AnnualBusinessDimension,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // The card content's receiver is passed on as the column scope that the empty state expects.
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth(),
        content = { DimensionEmptyState(dimension)(this) })
  }
}
