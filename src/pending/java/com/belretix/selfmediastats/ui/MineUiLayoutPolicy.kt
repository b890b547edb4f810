package com.belretix.selfmediastats.ui

import androidx.compose.ui.unit.dp

/**
 * Spacing, radius and surface tokens for the Mine screens, mostly aliased from app-wide values.
 */
internal object MineUiLayoutPolicy {
    val PageHorizontal = SmjAppSizes.pageHorizontal
    val SectionSpacing = SmjAppSpacing.space16
    /**
     * The only raw size here; the other entries reuse shared design tokens.
     */
    val RowMinHeight = 64.dp
    val SingleLineRowMinHeight = SmjAppSizes.listRowSingle
    val GroupRadius = SmjAppRadii.card
    val OrdinaryGroup = SmjAppSurfacePolicy.ordinary
}
