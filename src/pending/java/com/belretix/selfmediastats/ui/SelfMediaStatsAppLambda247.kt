/*
 * Keeps fourteen values and, called with a Composer and an Int, passes them to titledScreenContent
 * followed by those two, returning that call's result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Captured arguments of a composable content lambda, forwarded to its body.
class SelfMediaStatsAppLambda247(
    val state: SelfMediaUiState,
    val baseTitle: String,
    val modifier: Modifier,
    val footerPadding: PaddingValues,
    val data: () -> Unit,
    val onExit: (android.net.Uri?) -> Unit,
    val richText: (String) -> Unit,
    val copy: (String) -> Unit,
    val template: String,
    val title: String,
    val user: (String) -> Unit,
    val status: Int,
    val filter: Int,
    val weekStart: Int,
) : Function2<Composer?, Int, Any?> {
    /**
     * Same-typed groups rely on position alone: richText, copy and user are (String) -> Unit,
     * baseTitle, template and title are Strings, and status, filter and weekStart are Ints.
     */
    override operator fun invoke(p1: Composer?, p2: Int): Any? =
        titledScreenContent(state,baseTitle,modifier,footerPadding,data,onExit,richText,copy,template,title,user,status,filter,weekStart,p1,p2)
}
