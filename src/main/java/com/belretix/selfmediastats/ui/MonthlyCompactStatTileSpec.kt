/*
 * Describes one compact monthly stat tile. Tone defaults to Neutral, and the test tag and click
 * handler are optional.
 */
package com.belretix.selfmediastats.ui

private data class MonthlyCompactStatTileSpec(
    val label: String,
    val value: String,
    val tone: MonthlyCompactStatTone = MonthlyCompactStatTone.Neutral,
    val testTag: String? = null,
    val onClick: (() -> Unit)? = null
)
