/*
 * Builds a one-row info section for a lazy list from the Deal's publish URL.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.data.Deal

class PublishInfoItem(private val deal: Deal) {
    @Composable
    fun LazyItemScope.Content() {
        // A null publishUrl becomes empty here, and an empty or whitespace-only value is then
        // shown as a fixed placeholder text.
        val sequence = deal.publishUrl.orEmpty()
        DetailInfoSection(
            title = "发布信息",
            rows = listOf("发布链接" to sequence.ifBlank { "未填写" }),
        )
    }
}
