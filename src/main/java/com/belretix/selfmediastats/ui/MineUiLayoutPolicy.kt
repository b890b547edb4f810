/*
 * Collects the Mine screens' layout values, mostly reusing shared app sizes, spacing, radii and
 * surface policy.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

internal object MineUiLayoutPolicy {
    val pageHorizontal = SmjAppSizes.pageHorizontal
    val sectionSpacing = SmjAppSpacing.space16
    /**
     * The only value set here as a literal.
     */
    val rowMinHeight = 64.dp
    val singleLineRowMinHeight = SmjAppSizes.listRowSingle
    val groupRadius = SmjAppRadii.card
    val ordinaryGroup = SmjAppSurfacePolicy.ordinary
}
