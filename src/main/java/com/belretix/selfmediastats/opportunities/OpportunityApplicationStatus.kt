/*
 * Names the three states an opportunity application can be in.
 */
package com.belretix.selfmediastats.opportunities

enum class OpportunityApplicationStatus {
    Pending,
    Contacted,
    Unpublished,
}
