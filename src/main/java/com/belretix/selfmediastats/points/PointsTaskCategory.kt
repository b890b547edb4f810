/*
 * Maps each task category between its wire string and its display label.
 */
package com.belretix.selfmediastats.points

enum class PointsTaskCategory(
    val wireValue: String,
    val label: String,
) {
    Newcomer("newcomer", "新手任务"),
    Daily("daily", "每日任务"),
    Activity("activity", "活动任务");

    companion object {
        /**
         * Any unrecognised wire string falls back to Newcomer rather than failing.
         */
        fun fromWireValue(value: String): PointsTaskCategory = entries.firstOrNull { it.wireValue == value } ?: Newcomer
    }
}
