/*
 * Bundles the arguments of one composable call into a Function2<Composer, Int, Unit>, so the call
 * can run later with a Composer and an Int supplied at that time. invoke holds every constructor
 * value unchanged and passes it by position to selfMediaStatsAppContent336, then appends its own
 * two arguments. Fields and parameters are matched only by position. A reordered or added field
 * must therefore be mirrored in that function's parameter list, or values of the same type, such
 * as the several () -> Unit callbacks, land in the wrong slots without any error.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2

/**
 * Both change-flag Ints are fixed at construction, so each invocation reports the flags of the
 * call that built this object and not those of any later call.
 */
internal class SelfMediaStatsAppLambda336(
    private val `$state`: SelfMediaUiState,
    private val `$values`: PaddingValues,
    private val `$compactFab`: Boolean,
    private val `$onCreateDeal`: () -> Unit,
    private val `$activeIncomeType`: HomeIncomeType,
    private val `$onSelectHomeIncomeType`: () -> Unit,
    private val `$onSelectHomeFollowerDimension`: () -> Unit,
    private val `$onSelectHomeFollowerTrendDimension`: () -> Unit,
    private val `$selectedBookYear`: Int,
    private val `$onSelectYear`: (Int) -> Unit,
    private val `$onExportLocalData`: () -> Unit,
    private val `$onImportLocalData`: () -> Unit,
    private val `$onSwitchWorkspace`: (WorkspaceType) -> Unit,
    private val `$onNavigateOrders`: (OrdersNavigationState) -> Unit,
    private val `$showOrderFilterChrome`: Boolean,
    private val `$onNavigateBack`: () -> Unit,
    private val `$hiddenWorkspaceCount`: Boolean,
    private val `$onRestoreHiddenWorkspaces`: () -> Unit,
    // Compose change flags of the enclosing call
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * invoke adds no logic of its own: the Composer p1 and the Int p2 go after the two stored
     * flags, and all behaviour comes from the forwarded call.
     */
    override fun invoke(p1: Composer, p2: Int) {
        selfMediaStatsAppContent336(
            `$state`,
            `$values`,
            `$compactFab`,
            `$onCreateDeal`,
            `$activeIncomeType`,
            `$onSelectHomeIncomeType`,
            `$onSelectHomeFollowerDimension`,
            `$onSelectHomeFollowerTrendDimension`,
            `$selectedBookYear`,
            `$onSelectYear`,
            `$onExportLocalData`,
            `$onImportLocalData`,
            `$onSwitchWorkspace`,
            `$onNavigateOrders`,
            `$showOrderFilterChrome`,
            `$onNavigateBack`,
            `$hiddenWorkspaceCount`,
            `$onRestoreHiddenWorkspaces`,
            `$changed`,
            `$changed1`,
            p1,
            p2
        )
    }
}
