/*
 * Passes its string pairs unchanged to DetailInfoSection under a fixed title, as one lazy row.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MoneyInfoItem(private val moneyRows: List<Pair<String, String>>) {
    @Composable
    fun LazyItemScope.Content() {
        DetailInfoSection("金额", moneyRows)
    }
}
