/*
 * Holds a compile-time constant flag for how the monthly income pie is drawn.
 */
package com.belretix.selfmediastats.ui

object MonthlyIncomeSolidPieConfig {
    /** 使用平铺整块扇形。 */
    const val useCenter = true
}
