/*
 * One badge row: id, title, unlocked flag, earned date and progress text.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

data class CreativeBadgeItem(
    val id: String,
    val title: String,
    val unlocked: Boolean,
    val earnedOn: LocalDate?,
    val progressLabel: String,
)
