/*
 * Holds the display values for one project card; the label fields sit beside their values, and
 * deadline may be absent.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.ProjectStage
import java.time.Instant

data class ProjectCardModel(
    val projectUuid: String,
    val counterpartyLabel: String,
    val counterparty: String,
    val projectNameLabel: String,
    val projectName: String,
    val categories: String,
    val deadline: Instant?,
    val orderAmount: Double,
    val netAmount: Double,
    val stage: ProjectStage,
    val nextAction: String,
)
