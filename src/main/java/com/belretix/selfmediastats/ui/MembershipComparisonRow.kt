/*
 * One line of the plan comparison table: the feature name, free-tier text and Pro text.
 */
package com.belretix.selfmediastats.ui

data class MembershipComparisonRow(
    val feature: String,
    val freeValue: String,
    val proValue: String,
)
