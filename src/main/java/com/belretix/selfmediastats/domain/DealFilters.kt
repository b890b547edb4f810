package com.belretix.selfmediastats.domain

data class DealFilters(
    val query: String = "",
    val platform: String? = null,
    val settlementMonth: String? = null,
    val showIncompleteOnly: Boolean = false,
    val showUnsettledOnly: Boolean = false,
    val showArchivedOnly: Boolean = false,
)
