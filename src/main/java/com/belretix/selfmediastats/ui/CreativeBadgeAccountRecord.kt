/*
 * Holds an account's creation date and the platform it belongs to.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate

data class CreativeBadgeAccountRecord(
    val createdOn: LocalDate,
    val platform: String,
)
