/*
 * Keeps fifteen values fixed at construction and, on each call with a Composer and an Int, passes
 * them to homeTaskFilterContent, with those two arguments last.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composer

// Captured arguments of a composable content lambda, forwarded to its body.
class SelfMediaStatsAppLambda108(
    val ratio: Double,
    val columns: Int,
    val rows: Int,
    val onClick: () -> Unit,
    val offset: Double,
    val pageIndex: Int,
    val filter: HomeTaskFilter,
    val onFilterChange: () -> Unit,
    val onRefresh: () -> Unit,
    val onDismiss: () -> Unit,
    val selectedIndex: Int,
    val onConfirm: () -> Unit,
    val widthPx: Int,
    val heightPx: Int,
    val paddingPx: Int,
) : Function2<Composer?, Int, Any?> {
    /**
     * Arguments go in field order, and the four () -> Unit callbacks share one type, so swapping
     * two of them would still compile.
     */
    override operator fun invoke(p1: Composer?, p2: Int): Any? =
        homeTaskFilterContent(ratio,columns,rows,onClick,offset,pageIndex,filter,onFilterChange,onRefresh,onDismiss,selectedIndex,onConfirm,widthPx,heightPx,paddingPx,p1,p2)
}
