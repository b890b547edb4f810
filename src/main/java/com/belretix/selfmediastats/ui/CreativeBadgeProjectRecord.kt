/*
 * Pairs a creation date with a brand string for one project record.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

data class CreativeBadgeProjectRecord(
    val createdOn: LocalDate,
    val brand: String
)
