/*
 * Two density levels for the shared empty-state layout.
 */
package com.belretix.selfmediastats.ui

enum class UnifiedEmptyStateDensity {
    Prominent,
    Compact,
}
