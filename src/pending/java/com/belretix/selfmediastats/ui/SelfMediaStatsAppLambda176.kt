/*
 * Keeps eight values and, when invoked with a LazyListScope, passes them and that scope to
 * taskListItems, returning its result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import java.time.LocalDate

// Captured arguments of a lazy list content lambda, forwarded to its body.
class SelfMediaStatsAppLambda176(
    val state: SelfMediaUiState,
    val items: List<com.belretix.selfmediastats.data.TaskWithTargets>,
    val timestamp: Long,
    val label: Int,
    val accounts: Map<String, com.belretix.selfmediastats.domain.TaskAccountDisplay>,
    val openGroups: MutableState<Set<String>?>,
    val onGroupExpand: (String) -> Unit,
    val selected: MutableState<LocalDate?>,
) : Function1<LazyListScope?, Any?> {
    /**
     * openGroups and selected are passed as MutableState holders rather than their current values,
     * so writes made through them inside taskListItems reach whoever owns those holders.
     */
    override operator fun invoke(p1: LazyListScope?): Any? =
        taskListItems(state,items,timestamp,label,accounts,openGroups,onGroupExpand,selected,p1)
}
