package com.belretix.selfmediastats.ui

/**
 * Empty states come in only these two densities.
 */
internal enum class UnifiedEmptyStateDensity {
    Prominent,
    Compact,
}
