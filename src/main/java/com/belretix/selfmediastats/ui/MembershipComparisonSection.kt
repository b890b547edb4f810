/*
 * Pairs a section title with its ordered membership comparison rows.
 */
package com.belretix.selfmediastats.ui

data class MembershipComparisonSection(
    val title: String,
    val rows: List<MembershipComparisonRow>,
)
