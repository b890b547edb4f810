/*
 * Pairs an optional scope key with a string-keyed map of LocalDate values, both empty by default.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

internal data class ScopedBadgeEarnedDates(
    val scopeKey: String? = null,
    val dates: Map<String, LocalDate> = emptyMap()
)
