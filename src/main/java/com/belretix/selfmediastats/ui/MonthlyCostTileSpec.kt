/*
 * Holds a monthly cost tile's label, value and optional test tag, and is private to this file.
 */
package com.belretix.selfmediastats.ui

private data class MonthlyCostTileSpec(
    val label: String,
    val value: String,
    val testTag: String? = null
)
