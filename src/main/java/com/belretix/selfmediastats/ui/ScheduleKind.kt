/*
 * Kinds of schedule entries, each carrying a fixed display label.
 */
package com.belretix.selfmediastats.ui

enum class ScheduleKind(val label: String) {
    Deadline("交稿"),
    Publish("发布"),
    Settlement("回款"),
}
