/*
 * Holds one immutable snapshot of everything the app's screens show: the ledger session and
 * business, deal lists, filters, derived statistics, reports and workbench summary, reminder and
 * update settings, account, points, badges, platform messages and privacy options. Each field has
 * a default, so a bare constructor call yields a usable empty state. Being a data class, it gets
 * structural equality and copy, so a new state can differ from an old one in a single field.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.accountcloud.PlatformAnnouncementMessage
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.HomeTaskDisplayMode
import com.belretix.selfmediastats.data.ImportIssue
import com.belretix.selfmediastats.data.ReportAmountPreference
import com.belretix.selfmediastats.domain.DealFilters
import com.belretix.selfmediastats.domain.ReportingBuilder
import com.belretix.selfmediastats.domain.ReportingSnapshot
import com.belretix.selfmediastats.domain.StatisticsBuilder
import com.belretix.selfmediastats.domain.StatsSummary
import com.belretix.selfmediastats.domain.TodoItem
import com.belretix.selfmediastats.domain.WorkbenchSummary
import com.belretix.selfmediastats.domain.buildWorkbenchSummary
import com.belretix.selfmediastats.points.PointsSummary
import com.belretix.selfmediastats.reminder.ReminderSettings
import com.belretix.selfmediastats.update.ServerUpdateState
import java.time.LocalDate

/**
 * The default stats, reports and workbench are built by running their builders on an empty deal
 * list, so every default instance already holds empty summaries instead of null. Nothing here ties
 * visibleDeals to allDeals and filters, or the summaries to the deals, so whoever builds a new
 * state must keep them consistent. message and badgeEarnedDateScopeKey are nullable and default to
 * null.
 */
data class SelfMediaUiState(
    val ledgerSession: LedgerSessionState = LedgerSessionState(),
    val business: LedgerBusinessState = LedgerBusinessState(),
    val allDeals: List<Deal> = emptyList(),
    val creatorAccounts: List<CreatorAccount> = emptyList(),
    val visibleDeals: List<Deal> = emptyList(),
    val trashDeals: List<Deal> = emptyList(),
    val importIssues: List<ImportIssue> = emptyList(),
    val filters: DealFilters = DealFilters(),
    val todos: List<TodoItem> = emptyList(),
    val stats: StatsSummary = StatisticsBuilder.build(emptyList()),
    val reports: ReportingSnapshot = ReportingBuilder.build(emptyList()),
    val workbench: WorkbenchSummary = buildWorkbenchSummary(emptyList()),
    val reminderSettings: ReminderSettings = ReminderSettings.DEFAULT,
    val updateState: ServerUpdateState = ServerUpdateState.Idle,
    val isHomeRefreshing: Boolean = false,
    val accountDisplayName: String = "",
    val accountAvatarUri: String = "",
    val platformMessages: List<PlatformAnnouncementMessage> = emptyList(),
    val platformMessagesUiState: PlatformMessagesUiState = PlatformMessagesUiState(),
    val pointsLastCheckInDate: String = "",
    val pointsCheckInCount: Int = 0,
    val pointsSummary: PointsSummary = PointsSummary(),
    val badgeEarnedDates: Map<String, LocalDate> = emptyMap(),
    val badgeEarnedDateScopeKey: String? = null,
    val reportAmountPreference: ReportAmountPreference = ReportAmountPreference.Actual,
    val homeTaskDisplayMode: HomeTaskDisplayMode = HomeTaskDisplayMode.Spread,
    val accountSync: AccountSyncUiState = AccountSyncUiState(),
    val message: String? = null,
    val privacyModeEnabled: Boolean = false,
    val hiddenPrivacyAmountKeys: Set<String> = emptySet(),
)
