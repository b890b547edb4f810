/*
 * Gathers Mine screen sizes, spacing and corner radius from shared app tokens and layout policy
 * into one object.
 */
package com.belretix.selfmediastats.ui

object MineUiComponentSpec {
    val topBarHeight = SmjAppSizes.topBar
    val touchTarget = SmjAppSizes.touchTarget
    val sectionGap = SmjAppSpacing.space16
    val groupRadius = SmjAppRadii.card
    val rowMinHeight = MineUiLayoutPolicy.rowMinHeight
    val singleLineRowMinHeight = MineUiLayoutPolicy.singleLineRowMinHeight
}
