/*
 * Three marks a check-in calendar day can show in the points view.
 */
package com.belretix.selfmediastats.ui

enum class PointsCheckInDayMark {
    Paw,
    FutureCircle,
    RewardStar,
}
