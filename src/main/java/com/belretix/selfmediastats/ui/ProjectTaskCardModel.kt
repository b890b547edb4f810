/*
 * A project card model extended with receipt amounts, the task tone, its header and the deadline.
 */
package com.belretix.selfmediastats.ui

import java.time.Instant

data class ProjectTaskCardModel(
    val base: ProjectCardModel,
    val receivedAmount: Double,
    val pendingAmount: Double,
    val tone: ProjectTaskTone,
    val header: String,
    val deadline: Instant?,
)
