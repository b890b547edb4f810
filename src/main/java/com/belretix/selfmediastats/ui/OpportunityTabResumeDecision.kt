/*
 * Holds an optional tab to switch to and an optional tab still left pending.
 */
package com.belretix.selfmediastats.ui

data class OpportunityTabResumeDecision(
    val target: OpportunityListTab?,
    val remainingPending: OpportunityListTab?
)
