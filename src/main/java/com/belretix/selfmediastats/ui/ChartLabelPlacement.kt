/*
 * Pairs a label's horizontal center and text baseline with its bounding rectangle.
 */
package com.belretix.selfmediastats.ui

data class ChartLabelPlacement(
    val centerX:Float,
    val baseline:Float,
    val bounds:ChartLabelBounds,
)
