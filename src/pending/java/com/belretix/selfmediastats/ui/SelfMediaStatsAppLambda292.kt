/*
 * Keeps nineteen values and passes them with the LazyListScope to stateListItems. Eighteen are
 * MutableState holders with nullable contents, and one is a list of nullable MonthlyDaySummary
 * entries.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

// Captured arguments of a lazy list content lambda, forwarded to its body.
class SelfMediaStatsAppLambda292(
    val labelPx: MutableState<androidx.compose.ui.unit.IntSize?>,
    val heightPx: MutableState<androidx.compose.ui.unit.IntSize?>,
    val dayHeight: MutableState<androidx.compose.ui.unit.IntSize?>,
    val properties: List<com.belretix.selfmediastats.domain.MonthlyDaySummary?>,
    val labelInteractionSource: MutableState<androidx.compose.foundation.interaction.MutableInteractionSource?>,
    val onTypography: MutableState<androidx.compose.ui.text.TextLayoutResult?>,
    val toggleInteractions: MutableState<Boolean?>,
    val index: MutableState<Int?>,
    val viewMonths: MutableState<Int?>,
    val viewMonthsInteractionSource: MutableState<androidx.compose.foundation.interaction.MutableInteractionSource?>,
    val onView: MutableState<Boolean?>,
    val view: MutableState<Boolean?>,
    val string: MutableState<Boolean?>,
    val html: MutableState<Boolean?>,
    val notes: MutableState<Boolean?>,
    val templateId: MutableState<Boolean?>,
    val id: MutableState<Boolean?>,
    val replacement: MutableState<Boolean?>,
    val instant: MutableState<Boolean?>,
) : Function1<LazyListScope?, Any?> {
    /**
     * The holders themselves are passed, so stateListItems can both read and write them, and its
     * changes stay visible to whoever created them. Each may hold null, so reads must allow for
     * that. Ten holders carry Boolean?, three carry IntSize? and two carry Int?, so their order
     * must match stateListItems exactly.
     */
    override operator fun invoke(p1: LazyListScope?): Any? =
        stateListItems(labelPx,heightPx,dayHeight,properties,labelInteractionSource,onTypography,toggleInteractions,index,viewMonths,viewMonthsInteractionSource,onView,view,string,html,notes,templateId,id,replacement,instant,p1)
}
