/*
 * Lists the two places from which the calendar can be opened.
 */
package com.belretix.selfmediastats.ui

/** 日历的打开入口。 */
enum class CalendarOrigin {
    Home,
    Mine,
}
