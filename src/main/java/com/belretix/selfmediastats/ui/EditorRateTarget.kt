package com.belretix.selfmediastats.ui

/**
 * Internal, so the screens in other files of this module can use these values.
 */
internal enum class EditorRateTarget {
    Rebate,
    PlatformCommission
}
