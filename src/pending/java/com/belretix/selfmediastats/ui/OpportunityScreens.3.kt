package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableState

// Readers for the per-tab search text kept in Compose state.
private fun readFeaturedSearch(state: MutableState<String>): String = state.value

private fun readFavoritesSearch(state: MutableState<String>): String = state.value

private fun readApplicationsSearch(state: MutableState<String>): String = state.value

// Routes a search edit to the active tab's state; the applications tab ignores it here.
private fun onOpportunityListSearchChanged(
    tab: OpportunityListTab,
    featuredSearch: MutableState<String>,
    favoritesSearch: MutableState<String>,
    value: String,
) {
    when (tab) {
        OpportunityListTab.Featured -> setFeaturedSearch(featuredSearch, value)
        OpportunityListTab.Favorites -> setFavoritesSearch(favoritesSearch, value)
        OpportunityListTab.Applications -> Unit
        else -> Unit
    }
}
