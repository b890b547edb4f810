/*
 * One chart data point: a label with its amount and count.
 */
package com.belretix.selfmediastats.ui

internal data class ChartPoint(val label:String,val amount:Double,val count:Int)
