/*
 * Describes one period wheel: the current key and label, optional previous and next keys with
 * their labels, and accessibility text.
 */
package com.belretix.selfmediastats.ui

data class StatisticsPeriodWheelState(
    val currentKey: String,
    val currentLabel: String,
    val previousKey: String? = null,
    val previousLabel: String? = null,
    val nextKey: String? = null,
    val nextLabel: String? = null,
    val contentDescription: String,
    val previousActionLabel: String? = null,
    val nextActionLabel: String? = null,
) {
    /**
     * True when at least one neighbour key is non-null, so a wheel with no neighbours cannot
     * scroll.
     */
    val scrollEnabled: Boolean get() = previousKey != null || nextKey != null
}
