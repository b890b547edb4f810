package com.belretix.selfmediastats.ui

/**
 * File-private; Pin and Account are the only unlock targets.
 */
private enum class AppUnlockDestination {
    Pin,
    Account
}
