/*
 * Keeps twenty-seven values, mostly callbacks and settings. On each call with a Composer and an
 * Int it forwards all of them to membershipScreenContent, then those two, and returns that call's
 * result unchanged.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import com.belretix.selfmediastats.membership.MembershipEntitlement

// Captured arguments of a composable content lambda, forwarded to its body.
class SelfMediaStatsAppLambda215(
    val state: SelfMediaUiState,
    val entitlement: MembershipEntitlement,
    val autoBackupActionsEnabled: Boolean,
    val onAutoBackupEnabledChange: (Int) -> Unit,
    val contentPadding: PaddingValues,
    val syncService: OrdersNavigationState,
    val syncTitle: String,
    val syncContent: (String) -> Unit,
    val taskSyncResultContent: (String) -> Unit,
    val snapshotSelectionContent: (String) -> Unit,
    val onRestoreToBeforeSnapshot: () -> Unit,
    val onAutoBackupIntervalChange: (Int) -> Unit,
    val onAutoBackupRetentionChange: (Int) -> Unit,
    val exportContent: (() -> Unit) -> Unit,
    val importContent: (() -> Unit) -> Unit,
    val onExportDisabled: (String, () -> Unit) -> Unit,
    val onImportDisabled: (String, () -> Unit) -> Unit,
    val pendingMembershipFeatureRequest: (MembershipFeatureRequest?) -> Unit,
    val onClearPendingMembershipRequest: (Boolean) -> Unit,
    val navigateTo: (AppDestination) -> Unit,
    val setResult: (Int) -> Unit,
    val syncBackupCounts: (Int, Int) -> Unit,
    val enabled: Boolean,
    val onBack: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
) : Function2<Composer?, Int, Any?> {
    /**
     * Order follows declaration, and the compiler cannot catch a swap among same-typed fields.
     * onAutoBackupEnabledChange, onAutoBackupIntervalChange, onAutoBackupRetentionChange and
     * setResult are all (Int) -> Unit, and the three (String) -> Unit content callbacks match each
     * other. exportContent pairs with importContent and onExportDisabled with onImportDisabled in
     * the same way. The Ints changed, changed1 and changed2 go just before the caller's Composer
     * and Int, and nothing here reads them.
     */
    override operator fun invoke(p1: Composer?, p2: Int): Any? =
        membershipScreenContent(state,entitlement,autoBackupActionsEnabled,onAutoBackupEnabledChange,contentPadding,syncService,syncTitle,syncContent,taskSyncResultContent,snapshotSelectionContent,onRestoreToBeforeSnapshot,onAutoBackupIntervalChange,onAutoBackupRetentionChange,exportContent,importContent,onExportDisabled,onImportDisabled,pendingMembershipFeatureRequest,onClearPendingMembershipRequest,navigateTo,setResult,syncBackupCounts,enabled,onBack,changed,changed1,changed2,p1,p2)
}
