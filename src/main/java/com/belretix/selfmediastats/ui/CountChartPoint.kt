/*
 * A labelled integer count, visible only within this file.
 */
package com.belretix.selfmediastats.ui

private data class CountChartPoint(val label: String, val count: Int)
