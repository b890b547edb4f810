/*
 * Names the two stages, Initial and LoadMore, at which loading applications can fail.
 */
package com.belretix.selfmediastats.opportunities

enum class OpportunityApplicationsErrorStage {
    Initial,
    LoadMore,
}
