/*
 * Places the public opportunity search field in a lazy list with a fixed placeholder (搜索标题或合作内容,
 * search title or collaboration content) and test tag. The field shows whatever query is passed
 * in, and each edit goes to onQueryChange.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class OpportunitySearchItem(
    private val query: String,
    private val onQueryChange: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p: LazyItemScope) = with(p) {
        OpportunitySearchField(
            query = query,
            placeholder = "搜索标题或合作内容",
            testTag = "opportunity_public_search",
            onQueryChange = onQueryChange,
        )
    }
}
