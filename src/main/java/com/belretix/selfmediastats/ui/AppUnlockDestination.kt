package com.belretix.selfmediastats.ui

/**
 * Pin and Account are the only unlock targets.
 */
internal enum class AppUnlockDestination {
    Pin,
    Account
}
