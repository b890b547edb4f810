/*
 * Keeps two AutoBackupMetadata lists, a SortedMap keyed by LocalDate, two MutableState holders and
 * a callback, and passes them with the LazyListScope to backupListItems.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.util.SortedMap

// Captured arguments of a lazy list content lambda, forwarded to its body.
class SelfMediaStatsAppLambda236(
    val synced: List<com.belretix.selfmediastats.data.AutoBackupMetadata>,
    val dates: SortedMap<LocalDate, Int>,
    val recordPickerMonth: MutableState<java.time.YearMonth?>,
    val list: MutableState<String?>,
    val local: List<com.belretix.selfmediastats.data.AutoBackupMetadata>,
    val status: (com.belretix.selfmediastats.data.AutoBackupMetadata) -> Unit,
) : Function1<LazyListScope?, Any?> {
    /**
     * synced and local share a type, so only their position keeps them apart in backupListItems.
     * dates hands over its keys in LocalDate order.
     */
    override operator fun invoke(p1: LazyListScope?): Any? =
        backupListItems(synced,dates,recordPickerMonth,list,local,status,p1)
}
