package com.belretix.selfmediastats.ui

internal data class OpportunityTabRequest(
    val selected: OpportunityListTab,
    val loginTarget: OpportunityListTab?
)
