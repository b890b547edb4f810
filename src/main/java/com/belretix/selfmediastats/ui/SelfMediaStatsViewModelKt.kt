/*
 * Holds badge ID sets and pure helpers for account sync. resolveAccountSyncPlan picks a plan from
 * the trigger, whether each side holds deals, the saved choice and the membership plan. The other
 * helpers each take an AccountSyncUiState and return a new one: beginAccountSyncOperation, then
 * recordAccountSyncOutcome, then a finish call that either closes the dialog or shows the strategy
 * dialog.
 */
@file:JvmName("SelfMediaStatsViewModelKt")

package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.data.SyncDataChoice
import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.sync.CloudSyncStatus

internal val PROJECT_BADGE_IDS = setOf("onboarding_profile", "onboarding_repeat", "project_10", "project_50", "project_100", "project_365")

/**
 * 收款类徽章 ID。
 */
internal val RECEIPT_BADGE_IDS = setOf(
    "onboarding_payment",
    "income_10000",
    "income_100000",
    "income_500000",
    "income_1000000",
)

/**
 * 账务类徽章 ID。
 */
internal val ACCOUNT_BADGE_IDS = setOf("onboarding_multiplatform")

private const val LOCAL_POLICY_USER_ID = "local"

/**
 * Only Synced counts as success. Pending maps to Failed just like Failed does, so an unfinished
 * sync shows as a failure.
 */
fun accountSyncOutcomeForStatus(status: CloudSyncStatus): AccountSyncOutcome = when (status) {
    CloudSyncStatus.Synced -> AccountSyncOutcome.Succeeded
    CloudSyncStatus.Conflict -> AccountSyncOutcome.NeedsAttention
    CloudSyncStatus.Pending,
    CloudSyncStatus.Failed,
    -> AccountSyncOutcome.Failed
}

/** 只有手动同步需要先展示预览。 */
internal fun accountSyncRequiresPreview(trigger: AccountSyncTrigger): Boolean = trigger == AccountSyncTrigger.Manual

internal fun resolveAccountSyncPlan(
    trigger: AccountSyncTrigger,
    hasLocalDeals: Boolean,
    hasRemoteDeals: Boolean,
    savedChoice: SyncDataChoice?,
    membershipPlan: MembershipPlan,
): AccountSyncPlan {
    // The Free plan never merges. With remote deals but no local ones it asks for an upgrade;
    // otherwise it only backs up.
    if (membershipPlan == MembershipPlan.Free) {
        return if (!hasLocalDeals && hasRemoteDeals) AccountSyncPlan.UpgradeRequired else AccountSyncPlan.BackupOnly
    }

    // On paid plans, a post-login sync always merges and ignores the saved choice.
    if (trigger == AccountSyncTrigger.PostLogin) return AccountSyncPlan.Merge

    // Both sides hold deals and no confirmed choice is saved (for example savedChoice is null), so
    // the user must decide.
    if (hasLocalDeals && hasRemoteDeals && savedChoice != SyncDataChoice.MergeConfirmed && savedChoice != SyncDataChoice.RemoteOnlyConfirmed) {
        return AccountSyncPlan.AskUser
    }

    // Remote-only data is taken as it is; every other case merges, including when both sides are
    // empty.
    return if (hasRemoteDeals && !hasLocalDeals) AccountSyncPlan.RemoteOnly else AccountSyncPlan.Merge
}

/** 操作运行中不切换弹窗。 */
fun showAccountSyncDialog(state: AccountSyncUiState, dialog: AccountSyncDialog): AccountSyncUiState =
    if (state.isBusy) {
        state
    } else {
        state.copy(
            dialog = dialog,
        )
    }

/**
 * Returns null when an operation is already running, so a second start can be skipped. Otherwise
 * it clears the previous dialog, outcome, message, conflict count and restore prompt.
 */
fun beginAccountSyncOperation(state: AccountSyncUiState): AccountSyncUiState? =
    if (state.isBusy) {
        null
    } else {
        state.copy(
            dialog = null,
            isBusy = true,
            outcome = null,
            statusMessage = null,
            conflictCount = 0,
            restorePrompt = null,
        )
    }

/**
 * Ends the busy state and replaces any dialog with the prompt, copying its dealCount into
 * remoteDealCount.
 */
fun showCloudRestorePrompt(state: AccountSyncUiState, prompt: CloudRestorePrompt): AccountSyncUiState =
    state.copy(
        isBusy = false,
        dialog = null,
        restorePrompt = prompt,
        remoteDealCount = prompt.dealCount,
        outcome = null,
        statusMessage = null,
        conflictCount = 0,
    )

fun dismissCloudRestorePrompt(state: AccountSyncUiState): AccountSyncUiState =
    state.copy(
        restorePrompt = null,
    )

fun recordAccountSyncOutcome(
    state: AccountSyncUiState,
    outcome: AccountSyncOutcome,
    message: String,
    conflictCount: Int = 0,
): AccountSyncUiState =
    state.copy(
        outcome = outcome,
        statusMessage = message,
        conflictCount = conflictCount,
    )

fun finishAccountSyncOperation(state: AccountSyncUiState): AccountSyncUiState =
    state.copy(dialog = null, isBusy = false)

/**
 * Same as finishAccountSyncOperation, except that the strategy dialog stays open.
 */
fun finishAccountSyncWithStrategy(state: AccountSyncUiState): AccountSyncUiState =
    state.copy(dialog = AccountSyncDialog.Strategy, isBusy = false)

fun dismissAccountSyncDialog(state: AccountSyncUiState): AccountSyncUiState =
    state.copy(dialog = null)

/**
 * Ignores the given state and returns all defaults.
 */
fun resetAccountSyncForLogout(state: AccountSyncUiState): AccountSyncUiState =
    AccountSyncUiState()
