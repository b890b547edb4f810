/*
 * Pairs the tab being selected with an optional loginTarget tab, which may be null.
 */
package com.belretix.selfmediastats.ui

data class OpportunityTabRequest(
    val selected: OpportunityListTab,
    val loginTarget: OpportunityListTab?
)
