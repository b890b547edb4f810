/*
 * Holds one page of opportunities plus the cursor for the next page.
 */
package com.belretix.selfmediastats.opportunities

data class OpportunityPage(
    val items: List<Opportunity>,
    val nextCursor: String?,
)
