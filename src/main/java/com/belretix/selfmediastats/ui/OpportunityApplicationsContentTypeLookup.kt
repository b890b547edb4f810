/*
 * Turns a per-item content-type selector into an index-based lookup over the list.
 */
package com.belretix.selfmediastats.ui

private fun <T> applicationContentTypeLookup(contentType: (T) -> Any?, items: List<T>) = { index: Int -> contentType(items[index]) }
