/*
 * Names the failure kinds an opportunity card action can report.
 */
package com.belretix.selfmediastats.opportunities

enum class OpportunityErrorCode {
    ProfileIncomplete,
    InvalidCard,
    DailyLimitReached,
    AlreadySubmitted,
    Unknown,
}
