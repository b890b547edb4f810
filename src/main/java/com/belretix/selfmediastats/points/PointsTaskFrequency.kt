/*
 * Maps task frequencies to and from their wire strings.
 */
package com.belretix.selfmediastats.points

enum class PointsTaskFrequency(val wireValue: String) {
    Daily("daily"),
    Once("once"),
    Repeatable("repeatable");

    companion object {
        /**
         * Unknown strings become Repeatable, although PointsTask defaults its frequency to Once.
         */
        fun fromWireValue(value: String): PointsTaskFrequency = entries.firstOrNull { it.wireValue == value } ?: Repeatable
    }
}
