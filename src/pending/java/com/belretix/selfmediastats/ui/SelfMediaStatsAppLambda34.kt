/*
 * Captures a UI state and nine callbacks, and when invoked with a LazyListScope it forwards them,
 * followed by that scope, to selfMediaStatsAppContent34. It implements Function1<LazyListScope,
 * Unit> and takes no Composer or change flags. This means it can serve as a list-content builder
 * that adds items to the scope it is given.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import kotlin.jvm.functions.Function1

internal class SelfMediaStatsAppLambda34(
    private val `$state`: SelfMediaUiState,
    private val `$onAddReminder`: (String) -> Unit,
    private val `$onDeleteReminder`: (String) -> Unit,
    private val `$onUpdateReminder`: (String) -> Unit,
    private val `$onNavigateBack`: () -> Unit,
    private val `$onDeleteProject`: () -> Unit,
    private val `$onGoHome`: () -> Unit,
    private val `$onCreateCreatorAccount`: (String) -> Unit,
    private val `$onUpdateInitialUnavailableGuideSeen`: (Boolean) -> Unit,
    private val `$onUpdatePlatformViewPreference`: (Boolean) -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * Nothing is recomputed per call. Each invocation passes the same captured objects, with p1
     * last.
     */
    override fun invoke(p1: LazyListScope) {
        selfMediaStatsAppContent34(
            `$state`,
            `$onAddReminder`,
            `$onDeleteReminder`,
            `$onUpdateReminder`,
            `$onNavigateBack`,
            `$onDeleteProject`,
            `$onGoHome`,
            `$onCreateCreatorAccount`,
            `$onUpdateInitialUnavailableGuideSeen`,
            `$onUpdatePlatformViewPreference`,
            p1
        )
    }
}
