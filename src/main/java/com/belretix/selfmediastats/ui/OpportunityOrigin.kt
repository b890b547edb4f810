package com.belretix.selfmediastats.ui

/**
 * Internal, so declarations in other files of this module can refer to it.
 */
internal enum class OpportunityOrigin {
    Home,
    Mine
}
