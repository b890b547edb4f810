/*
 * Lists the tones that a compact monthly stat tile can take.
 */
package com.belretix.selfmediastats.ui

internal enum class MonthlyCompactStatTone {
    Neutral,
    Brand,
    Warning
}
