/*
 * Shows the given string pairs as one lazy list row under a fixed section title.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class BasicInfoItem(private val basicRows: List<Pair<String, String>>) {
    @Composable
    fun LazyItemScope.Content() {
        DetailInfoSection("基础信息", basicRows)
    }
}
