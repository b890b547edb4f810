package com.belretix.selfmediastats.ui

/**
 * File-private, so only declarations in this file can refer to it.
 */
private enum class OpportunityOrigin {
    Home,
    Mine
}
