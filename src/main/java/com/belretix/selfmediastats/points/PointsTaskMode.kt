/*
 * Maps task trigger modes to and from their wire strings.
 */
package com.belretix.selfmediastats.points

enum class PointsTaskMode(val wireValue: String) {
    Manual("manual"),
    Automatic("automatic");

    companion object {
        /**
         * Unknown strings fall back to Manual, the same value PointsTask uses as its default.
         */
        fun fromWireValue(value: String): PointsTaskMode = entries.firstOrNull { it.wireValue == value } ?: Manual
    }
}
