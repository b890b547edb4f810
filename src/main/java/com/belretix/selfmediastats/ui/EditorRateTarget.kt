package com.belretix.selfmediastats.ui

/**
 * Private, so only code in this same file can use these values.
 */
private enum class EditorRateTarget {
    Rebate,
    PlatformCommission
}
