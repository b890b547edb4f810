/*
 * Describes one step of a flow by its label, completion and active flags.
 */
package com.belretix.selfmediastats.domain

data class FlowStep(
    val label: String,
    val complete: Boolean,
    val active: Boolean,
)
