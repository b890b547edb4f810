/*
 * Turns a per-account key function into an index-based one by passing items[index] to key.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

private class AccountItemKey(
    private val key: (CreatorAccount) -> Any,
    private val items: List<CreatorAccount>,
) : (
    Int,
) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(items[index])
}
