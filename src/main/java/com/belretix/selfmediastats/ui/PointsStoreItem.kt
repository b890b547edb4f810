/*
 * Builds the store section as a lazy-list item. Selecting a product only records it in the
 * caller's pendingProduct state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsProduct

/**
 * The selection callback is remembered, so the same instance is passed on each recomposition.
 * Choosing product A sets pendingProduct.value to A and replaces any earlier choice.
 */
internal fun PointsStoreItem(
    state: PointsCenterUiState,
    sidePadding: Dp,
    pendingProduct: MutableState<PointsProduct?>
): @Composable LazyItemScope.() -> Unit = {
    PointsStoreSection(
        state,
        sidePadding,
        remember<(PointsProduct) -> Unit> { { product -> pendingProduct.value = product } },
        Modifier.padding(top = 20.dp),
    )
}
