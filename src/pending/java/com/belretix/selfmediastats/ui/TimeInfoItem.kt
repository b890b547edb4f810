/*
 * Shows the given string pairs as one lazy list row, under a fixed section title.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TimeInfoItem(private val timeRows: List<Pair<String, String>>) {
    @Composable
    fun LazyItemScope.Content() {
        DetailInfoSection("时间", timeRows)
    }
}
