/*
 * Turns a per-item key selector into an index-based key lookup over the list.
 */
package com.belretix.selfmediastats.ui

private fun <T> applicationKeyLookup(key: (T) -> Any, items: List<T>) = { index: Int -> key(items[index]) }
