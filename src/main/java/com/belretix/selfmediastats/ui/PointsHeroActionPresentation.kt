/*
 * Hero button content: its label, its kind and whether it is enabled.
 */
package com.belretix.selfmediastats.ui

data class PointsHeroActionPresentation(
    val label: String,
    val kind: PointsHeroActionKind,
    val enabled: Boolean,
)
