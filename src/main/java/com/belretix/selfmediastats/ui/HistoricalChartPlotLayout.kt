/*
 * Holds the plot bounds, the marker radius and a separate clip rectangle for reveal drawing.
 */
package com.belretix.selfmediastats.ui

internal data class HistoricalChartPlotLayout(
    val left: Float,
    val right: Float,
    val top: Float,
    val bottom: Float,
    val markerRadius: Float,
    val revealClipLeft: Float,
    val revealClipTop: Float,
    val revealClipRight: Float,
    val revealClipBottom: Float
)
