/*
 * Defines the rows of the opportunity list: each opportunity is keyed by its id, and a single
 * promotion row has a fixed key.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.Opportunity

sealed interface OpportunityListEntry {
    val key: String

    data class Item(val opportunity: Opportunity) : OpportunityListEntry {
        override val key = opportunity.id
    }

    data object Promotion : OpportunityListEntry {
        override val key = "promotion"
    }
}
