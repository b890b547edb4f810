/*
 * Turns a per-account content-type function into an index-based one by reading items[index]; an
 * out-of-range index throws.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.CreatorAccount

private class AccountItemContentType(
    private val contentType: (CreatorAccount) -> Any?,
    private val items: List<CreatorAccount>,
) : (
    Int,
) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
