/*
 * Captures the state, padding and orders-navigation data, plus callbacks for revenue filters,
 * deals, projects, receipts, imports, and order deletion and update. invoke replays one composable
 * call by passing these values in declaration order to selfMediaStatsAppContent443, followed by
 * the three stored flag Ints and the Composer and Int it is given. Many of the callbacks share a
 * type; for example, three take a String and two take an OrderDraft. A swapped position would
 * compile and quietly wire the wrong action, so field order and target parameter order must change
 * together.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2

/**
 * Imports come in two forms. onImportOrdersBatch takes order and ledger inputs together as two
 * lists, while onImportOrders, onImportLedgers and onImportProjects each take a single list of
 * drafts. All four are passed on, and the choice between them is made by the callee.
 */
internal class SelfMediaStatsAppLambda443(
    private val `$state`: SelfMediaUiState,
    private val `$values`: PaddingValues,
    private val `$ordersNavigation`: OrdersNavigationState,
    private val `$ordersReturnTarget`: String,
    private val `$onAddRevenueFilter`: (String) -> Unit,
    private val `$onUpdateRevenueFilter`: (String) -> Unit,
    private val `$onDeleteRevenueFilter`: (String) -> Unit,
    private val `$onApplyRevenueFilter`: () -> Unit,
    private val `$onAddDeal`: (OrderDraft) -> Unit,
    private val `$onUpdateDeal`: (OrderDraft) -> Unit,
    private val `$onAddProject`: (ProjectDraft) -> Unit,
    private val `$onAddProjectWithForecast`: (ProjectDraft) -> Unit,
    private val `$onRecordReceipt`: (String, Long) -> Unit,
    private val `$onImportOrdersBatch`: (List<OrderInput>, List<LedgerInput>) -> Unit,
    private val `$onImportOrders`: (List<OrderDraft>) -> Unit,
    private val `$onImportLedgers`: (List<LedgerRecordDraft>) -> Unit,
    private val `$onImportProjects`: (List<ProjectDraft>) -> Unit,
    private val `$onDeleteOrder`: (String) -> Unit,
    private val `$onUpdateOrder`: (String, OrderDraft) -> Unit,
    private val `$showOrderFilterChrome`: Boolean,
    private val `$onNavigateBack`: () -> Unit,
    // Compose change flags of the enclosing call
    private val `$dirty`: Int,
    private val `$dirty1`: Int,
    private val `$dirty2`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The three dirty Ints stored at construction go between the captured values and p1, p2,
     * matching the order the callee expects.
     */
    override fun invoke(p1: Composer, p2: Int) {
        selfMediaStatsAppContent443(
            `$state`,
            `$values`,
            `$ordersNavigation`,
            `$ordersReturnTarget`,
            `$onAddRevenueFilter`,
            `$onUpdateRevenueFilter`,
            `$onDeleteRevenueFilter`,
            `$onApplyRevenueFilter`,
            `$onAddDeal`,
            `$onUpdateDeal`,
            `$onAddProject`,
            `$onAddProjectWithForecast`,
            `$onRecordReceipt`,
            `$onImportOrdersBatch`,
            `$onImportOrders`,
            `$onImportLedgers`,
            `$onImportProjects`,
            `$onDeleteOrder`,
            `$onUpdateOrder`,
            `$showOrderFilterChrome`,
            `$onNavigateBack`,
            `$dirty`,
            `$dirty1`,
            `$dirty2`,
            p1,
            p2
        )
    }
}
