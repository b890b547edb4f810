/*
 * Wraps DetailHeroCard so that one Deal can be placed as a single lazy list row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal

class DetailHeroCardItem(private val deal: Deal) {
    @Composable
    fun LazyItemScope.Content() {
        DetailHeroCard(deal)
    }
}
