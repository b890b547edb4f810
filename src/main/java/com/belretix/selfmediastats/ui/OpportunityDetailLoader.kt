/*
 * Adapts the repository's detail load into a suspend function from a String to a nullable
 * Opportunity, bound to the given repository.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityRepository

private fun opportunityDetailLoader(
    repository: OpportunityRepository
): suspend (String) -> Opportunity? =
    repository::loadOpportunityDetail
