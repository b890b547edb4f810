/*
 * Keeps five values and, when invoked with a LazyListScope, passes them and that scope to
 * homeResponsiveItems, returning its result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// Captured arguments of a lazy list content lambda, forwarded to its body.
class SelfMediaStatsAppLambda29(
    val responsiveLayout: HomeResponsiveLayoutSpec,
    val modifier: Modifier,
    val openAppSettings: MutableState<OpenAppSettingsAction?>,
    val content: (String, () -> Unit) -> Unit,
    val permissionContent: (String, () -> Unit) -> Unit,
) : Function1<LazyListScope?, Any?> {
    /**
     * content and permissionContent share the (String, () -> Unit) -> Unit type, so only their
     * position keeps them apart.
     */
    override operator fun invoke(p1: LazyListScope?): Any? =
        homeResponsiveItems(responsiveLayout,modifier,openAppSettings,content,permissionContent,p1)
}
