/*
 * A titled group of points rule text lines.
 */
package com.belretix.selfmediastats.ui

data class PointsRuleSection(
    val title: String,
    val items: List<String>,
)
