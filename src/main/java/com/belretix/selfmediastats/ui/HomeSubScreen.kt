/*
 * Enumerates the home area's destinations, from the dashboard to history views.
 */
package com.belretix.selfmediastats.ui

internal enum class HomeSubScreen {
    Dashboard,
    Calendar,
    Opportunities,
    OpportunityDetail,
    Detail,
    Editor,
    LinkSupplement,
    MonthOrders,
    History,
}
