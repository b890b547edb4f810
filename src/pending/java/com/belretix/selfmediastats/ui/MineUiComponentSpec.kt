package com.belretix.selfmediastats.ui

/**
 * Maps shared app size, spacing and radius tokens to names used by Mine screens.
 */
object MineUiComponentSpec {
    val TopBarHeight = SmjAppSizes.topBar
    val TouchTarget = SmjAppSizes.touchTarget
    val SectionGap = SmjAppSpacing.space16
    val GroupRadius = SmjAppRadii.card
    val RowMinHeight = MineUiLayoutPolicy.rowMinHeight
    val SingleLineRowMinHeight = MineUiLayoutPolicy.singleLineRowMinHeight
}
