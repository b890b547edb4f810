/*
 * Bundles a deal with its flow stage, progress value, next-action text and two due-date flags.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal

data class DealFlowCard(
    val deal: Deal,
    val stage: DealFlowStage,
    val progress: Float,
    val nextAction: String,
    val isOverdue: Boolean,
    val isDueSoon: Boolean
)
