/*
 * Lets a lazy list show DetailMetricStrip as one row for the Deal this item was built with.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal

class DetailMetricStripItem(private val deal: Deal) {
    @Composable
    fun LazyItemScope.Content() {
        DetailMetricStrip(deal)
    }
}
