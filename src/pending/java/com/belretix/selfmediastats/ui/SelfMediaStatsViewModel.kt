package com.belretix.selfmediastats.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionRevocationFence
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.accountcloud.AccountCloudCacheStore
import com.belretix.selfmediastats.accountcloud.AccountCloudSnapshot
import com.belretix.selfmediastats.accountcloud.AvatarImageImporter
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LedgerRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.ProjectRepository
import com.belretix.selfmediastats.domain.DealFilters
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.ExcelTemplateExporter
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.reminder.ReminderScheduler
import com.belretix.selfmediastats.sync.CloudSyncScheduler
import com.belretix.selfmediastats.update.ServerUpdateClient
import com.belretix.selfmediastats.update.ServerUpdateState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class SelfMediaStatsViewModel(
    private val appContext: Context,
    private val repository: DealRepository,
    private val ledgerRepository: LedgerRepository,
    private val projectRepository: ProjectRepository,
    private val preferences: LocalAppPreferences,
    private val importer: ExcelImporter,
    private val exporter: ExcelExporter,
    private val templateExporter: ExcelTemplateExporter,
    private val reminderScheduler: ReminderScheduler,
    private val sessionRevocationFence: SessionRevocationFence,
    private val cloudSyncScheduler: CloudSyncScheduler = CloudSyncScheduler(),
) : ViewModel() {
    private val filters = MutableStateFlow(DealFilters())
    private val message = MutableStateFlow<String?>(null)
    private val updateState = MutableStateFlow<ServerUpdateState>(ServerUpdateState.Idle)
    private val homeRefreshing = MutableStateFlow(false)
    private val accountSyncState = MutableStateFlow<AccountSyncUiState>(AccountSyncUiState.Idle)
    private var accountSyncGeneration = 0L
    private var accountSyncJob: Job? = null
    private var homeRefreshGeneration = 0L
    private var homeRefreshJob: Job? = null
    private val mutableMembershipCenterState = MutableStateFlow<MembershipCenterUiState>(
        MembershipCenterUiState.Idle,
    )
    private val mutableMembershipCodeRedemptionState = MutableStateFlow<MembershipCodeRedemptionUiState>(
        MembershipCodeRedemptionUiState.Idle,
    )
    private val mutablePointsCenterState = MutableStateFlow<PointsCenterUiState>(PointsCenterUiState.Idle)
    private val mutablePlatformMessagesUiState = MutableStateFlow(PlatformMessagesUiState())
    private val mutableBadgeAcquisitionQueue = MutableStateFlow(emptyList<CreativeBadgeAcquisition>())
    private var membershipCodeRedemptionJob: Job? = null
    private var membershipCodeRedemptionRecoveryUserId: String? = null
    private var membershipPaymentPollingJob: Job? = null
    private val platformMessagesRefreshCoordinator = PlatformMessagesRefreshCoordinator(viewModelScope)
    private val updateClient = ServerUpdateClient(appContext, viewModelScope)
    private val sessionStore = SessionStore(appContext)
    /**
     * Work may attach only for the user id the session store currently holds.
     */
    private val accountScopedWorkRegistry =
        AccountScopedWorkRegistry(canAttach = { sessionStore.isCurrentUserId(it) })
    private val activeAccountSession = MutableStateFlow<UserSession?>(sessionStore.currentSession())
    private val accountScopeResolved = MutableStateFlow(false)
    private val accountStateLifecycleCoordinator = AccountStateLifecycleCoordinator(viewModelScope)
    private val accountCloudCache = AccountCloudCacheStore(appContext)
    private val avatarImageImporter = AvatarImageImporter(appContext)
    private val ledgerLimit = MutableStateFlow(com.belretix.selfmediastats.data.InitialLedgerCount)
    /**
     * An empty string stands for "no session" in all the checks below. The initial value is read
     * synchronously, so the first state already reflects the stored session.
     */
    private val accountUserId = activeAccountSession
        .map { it?.user?.id.orEmpty() }
        .statefulOrEagerly(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initial = activeAccountSession.value?.user?.id.orEmpty(),
        )
    private val ledgerPolicyResolution = MutableStateFlow<LedgerPolicyResolution?>(null)
    /**
     * Nothing that depends on this emits until a policy resolution has been set, so ledgerSession
     * keeps its initial empty value until then.
     */
    private val ledgerPolicyResolved = ledgerPolicyResolution.filterNotNull()
    private val membershipCenterState = accountStateLifecycleCoordinator.stateFlow(
        commands = mutableMembershipCenterState,
        started = SharingStarted.Eagerly,
        initial = MembershipCenterUiState.Idle,
        keyFor = { it.userId },
        reset = { it.copy(loading = false, purchaseProcessing = null, proposal = null) },
    )
    private val membershipCodeRedemptionState = accountStateLifecycleCoordinator.stateFlow(
        commands = mutableMembershipCodeRedemptionState,
        started = SharingStarted.Eagerly,
        initial = MembershipCodeRedemptionUiState.Idle,
        keyFor = { it.userId },
        reset = { MembershipCodeRedemptionUiState() },
    )
    private val pointsCenterState = accountStateLifecycleCoordinator.stateFlow(
        commands = mutablePointsCenterState,
        started = SharingStarted.Eagerly,
        initial = PointsCenterUiState.Idle,
        keyFor = { it.userId },
        reset = { it.copy(loading = false) },
    )
    private val platformMessagesState = accountStateLifecycleCoordinator.stateFlow(
        commands = mutablePlatformMessagesUiState,
        started = SharingStarted.Eagerly,
        initial = PlatformMessagesUiState(),
        keyFor = { it.accountUserId },
        reset = { PlatformMessagesUiState() },
    )
    /**
     * This queue is keyed by the user of its first item, and an empty queue has a blank key. On
     * reset only a head item that has already been displayed (displayedAt above zero) survives;
     * undisplayed items are dropped.
     */
    private val badgeAcquisitionQueue = accountStateLifecycleCoordinator.stateFlow(
        commands = mutableBadgeAcquisitionQueue,
        started = SharingStarted.Eagerly,
        initial = emptyList(),
        keyFor = { queue -> queue.firstOrNull()?.userId.orEmpty() },
        reset = { queue ->
            queue.firstOrNull()
                ?.takeIf { it.displayedAt > 0L }
                ?.let(::listOf)
                .orEmpty()
        },
    )
    private val accountCloudSnapshot = accountUserId.flatMapLatest { userId ->
        if (userId.isBlank()) flowOf<AccountCloudSnapshot?>(null) else accountCloudCache.snapshotFor(userId)
    }
    /**
     * This is empty when there is no account or no selection. Every account other than the
     * self-hosted one is treated as managed by the click app when the repository resolves the
     * effective ledger. distinctUntilChanged keeps a repeated id from re-triggering the ledger
     * queries that depend on it.
     */
    private val selectedEditableLedgerId =
        combine(accountUserId, ledgerRepository.observeSelectedLedgerId(), ledgerLimit) { userId, id, limit ->
            if (userId.isBlank() || id.isBlank()) {
                ""
            } else {
                ledgerRepository.effectiveLedgerId(
                    selectedLedgerId = id,
                    visibleLimit = limit,
                    managedByClickApp = userId != SelfHostedAccountUserId,
                )
            }
        }.distinctUntilChanged()
    /**
     * The self-hosted account sees the visible ledgers up to the limit. A cloud account sees all
     * ledgers only when cloud ledger content is allowed and it may create additional ledgers;
     * otherwise only the selected ledger is observed. flatMapLatest drops the previous query
     * whenever any input changes.
     */
    private val visibleLedgers =
        combine(accountUserId, ledgerPolicyResolved, selectedEditableLedgerId, ledgerLimit) {
                userId, policyResolution, selectedId, limit ->
            if (userId == SelfHostedAccountUserId) {
                ledgerRepository.observeVisibleLedgers(selectedId, limit)
            } else if (policyResolution.allowsCloudLedgerContent() &&
                policyResolution.cloudEntitlement.canCreateAdditionalLedger
            ) {
                ledgerRepository.observeAllLedgers(selectedId, limit)
            } else {
                ledgerRepository.observeSelectedLedger(selectedId)
            }
        }.flatMapLatest { it }
    /**
     * Before the first combined emission, the state carries the current user id with no ledger
     * selected and an empty list.
     */
    private val ledgerSession =
        combine(accountUserId, selectedEditableLedgerId, visibleLedgers) { userId, selectedLedgerId, ledgers ->
            LedgerSessionState(
                userId = userId,
                selectedLedgerId = selectedLedgerId,
                ledgers = ledgers,
            )
        }.statefulOrEagerly(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initial = LedgerSessionState(
                userId = accountUserId.value,
                selectedLedgerId = "",
                ledgers = emptyList(),
            ),
        )
    private var postLoginSyncUserId: String? = null

    /**
     * Scoped state is keyed by user id, selected ledger, visible limit and selectability joined
     * with "/". For example, "u1/L2/20/true" becomes a different key as soon as any part changes.
     */
    private val ledgerScopedState =
        accountStateLifecycleCoordinator.sessionStateFlow(
            commands = accountUserId.flatMapLatest(::ledgerStateForAccount),
            accountUserId = accountUserId,
            scopeVersion = AccountScopeEpoch,
            started = SharingStarted.Eagerly,
            initial = LedgerScopedState.Empty,
            keyFor = { state ->
                listOf(accountUserId.value, state.selectedLedgerId, state.visibleLimit, state.hasSelectableLedger)
                    .joinToString("/")
            },
        )
    /**
     * The report-generating flag and the refresh key are discarded, but any change to either still
     * makes this combine emit. That new HomePreferenceState lets the home state re-emit even when
     * the kept fields are unchanged.
     */
    private val homePreferenceState =
        combine(
            preferences.observeHomePreferences(),
            preferences.observeHomeChartGranularity(),
            preferences.observeCommonMenuItems(),
            preferences.observeRecentActivityMetric(),
            preferences.observeStatsReportDate(),
            preferences.observeStatsReportGenerating(),
            preferences.observeStatsReportRefreshKey(),
            preferences.observeWeatherForecast(),
            preferences.observeProjectPreferences(),
        ) { visibility, granularity, commonMenuItems, recentActivityMetric, reportDate, _, _, weatherForecast, projects ->
            HomePreferenceState(
                preferences = visibility,
                chartGranularity = granularity,
                commonMenuItems = commonMenuItems,
                recentActivityMetric = recentActivityMetric,
                reportDate = reportDate,
                weatherForecast = weatherForecast,
                projects = projects,
            )
        }
    /**
     * The outer combine takes more than five flows, so its lambda gets an untyped array and each
     * field is read by position. Index 0 is cloud sync, 1 is last auto sync, 2 is update state, 3
     * to 7 are the single preferences in argument order, 8 is HomePreferenceState and 9 is the
     * nested MinePreferenceState. Reordering or inserting a flow shifts every later index and only
     * fails at runtime, as a ClassCastException.
     */
    private val baseUiState =
        combine(
            preferences.observeCloudSyncEnabled(),
            preferences.observeLastAutoSyncCompletedAt(),
            updateState,
            preferences.observeIncomeThisMonthFormulaEnabled(),
            preferences.observeDefaultMarkReminderDays(),
            preferences.observeDefaultSyncRangeMonths(),
            preferences.observeMarkReminderSnooze(),
            preferences.observeShowAmounts(),
            homePreferenceState,
            combine(
                preferences.observeAccountPreferences(),
                preferences.observePersonalInfo(),
                preferences.observePreferredLedgerId(),
                preferences.observeLocalPointsSnapshot(),
                preferences.observeLearnedPointRewards(),
                preferences.observeCreativeBadgeAchievementSnapshot(),
                preferences.observeBadgeAcquisitionHistory(),
            ) {
                accountPreferences,
                    personalInfo,
                    preferredLedgerId,
                    localPointsSnapshot,
                    learnedPointRewards,
                    badgeAchievementSnapshot,
                    badgeAcquisitionHistory,
                ->
                MinePreferenceState(
                    preferences = accountPreferences,
                    personalInfo = personalInfo,
                    preferredLedgerId = preferredLedgerId,
                    localPointsSnapshot = localPointsSnapshot,
                    learnedPointRewards = learnedPointRewards,
                    creativeBadgeAchievementSnapshot = badgeAchievementSnapshot,
                    creativeBadgeAcquisitions = badgeAcquisitionHistory,
                )
            },
        ) { values ->
            SelfMediaUiState(
                cloudSyncEnabled = values[0] as Boolean,
                lastAutoSyncCompletedAt = values[1] as Long?,
                updateState = values[2] as ServerUpdateState,
                preferences = (values[8] as HomePreferenceState).preferences,
                chartGranularity = (values[8] as HomePreferenceState).chartGranularity,
                commonMenuItems = (values[8] as HomePreferenceState).commonMenuItems,
                recentActivityMetric = (values[8] as HomePreferenceState).recentActivityMetric,
                reportDate = (values[8] as HomePreferenceState).reportDate,
                weatherForecast = (values[8] as HomePreferenceState).weatherForecast,
                projectPreferences = (values[8] as HomePreferenceState).projects,
                incomeThisMonthIncludesUnpaid = values[3] as Boolean,
                defaultMarkReminderDays = values[4] as Int,
                defaultSyncRangeMonths = values[5] as Int,
                markReminderSnooze = values[6] as MarkReminderSnooze,
                showAmounts = values[7] as Boolean,
                personalInfo = (values[9] as MinePreferenceState).personalInfo,
                localPointsSnapshot = (values[9] as MinePreferenceState).localPointsSnapshot,
                learnedPointRewards = (values[9] as MinePreferenceState).learnedPointRewards,
                creativeBadgeAchievementSnapshot = (values[9] as MinePreferenceState).creativeBadgeAchievementSnapshot,
                creativeBadgeAcquisitions = (values[9] as MinePreferenceState).creativeBadgeAcquisitions,
            )
        }
    private val baseMinePreferenceState =
        combine(
            preferences.observeAccountPreferences(),
            preferences.observePersonalInfo(),
            preferences.observePreferredLedgerId(),
            preferences.observeLocalPointsSnapshot(),
            preferences.observeLearnedPointRewards(),
            preferences.observeCreativeBadgeAchievementSnapshot(),
            preferences.observeBadgeAcquisitionHistory(),
        ) {
                accountPreferences,
                personalInfo,
                preferredLedgerId,
                localPointsSnapshot,
                learnedPointRewards,
                badgeAchievementSnapshot,
                badgeAcquisitionHistory,
            ->
            MinePreferenceState(
                preferences = accountPreferences,
                personalInfo = personalInfo,
                preferredLedgerId = preferredLedgerId,
                localPointsSnapshot = localPointsSnapshot,
                learnedPointRewards = learnedPointRewards,
                creativeBadgeAchievementSnapshot = badgeAchievementSnapshot,
                creativeBadgeAcquisitions = badgeAcquisitionHistory,
            )
        }
    /**
     * The scope is null until the account scope is resolved and the active session still matches
     * the stored current session. The user id must also equal that session's user id, so a lagging
     * accountUserId never opens badge storage for the wrong account. distinctUntilChanged keeps
     * equal scopes from restarting the preference observation downstream.
     */
    private val badgeStorageScope =
        combine(
            accountScopeResolved,
            activeAccountSession,
            accountUserId,
            selectedEditableLedgerId,
        ) { resolved, session, userId, ledgerId ->
            if (!resolved || session?.matchesCurrent(sessionStore) != true) {
                null
            } else {
                userId.takeIf { it == session.user.id }?.let { CreativeBadgeStorageScope(it, ledgerId) }
            }
        }.distinctUntilChanged()
    private val scopedBadgeEarnedDates = badgeStorageScope.flatMapLatest { scope ->
        if (scope == null) {
            flowOf(ScopedBadgeEarnedDates(scope = null, earnedAtByScopeKey = emptyMap()))
        } else {
            preferences.observeCreativeBadgeEarnedAtByScopeKey(scope.userId, scope.ledgerId).map { earnedAtByScopeKey ->
                ScopedBadgeEarnedDates(scope, earnedAtByScopeKey)
            }
        }
    }
    /**
     * badgeStorageScope reaches this combine directly and also through flatMapLatest, so after a
     * scope change one emission can pair the new scope with earned dates still loaded for the old
     * one. Those dates are used only when their recorded scope equals the current scope; otherwise
     * an empty map stands in.
     */
    private val minePreferenceState =
        combine(
            baseMinePreferenceState,
            badgeStorageScope,
            scopedBadgeEarnedDates,
        ) { state, scope, scopedEarnedDates ->
            val scopedEarnedAtByScopeKey = scopedEarnedDates.earnedAtByScopeKey
                .takeIf { scopedEarnedDates.scope == scope }
                .orEmpty()
            // A stored achievement snapshot is kept only if it is null or belongs to the current
            // scope key. In the merged map below, entries from the scoped earned-date store win
            // over the snapshot's entries for the same key.
            val scopedBadgeSnapshot = state.creativeBadgeAchievementSnapshot
                .takeIf { it == null || it.scopeKey == scope?.scopeKey }
                .orEmpty()
            state.copy(
                creativeBadgeAchievementSnapshot = scopedBadgeSnapshot,
                creativeBadgeEarnedAtByScopeKey = scopedBadgeSnapshot.earnedAtByScopeKey +
                    scopedEarnedAtByScopeKey,
            )
        }
    private val localPointsPreferenceState =
        combine(
            preferences.observeCheckInClaimedAtByScopeKey(),
            preferences.observeCheckInStreak(),
            preferences.observeLocalPointsSnapshot(),
        ) { checkInClaimedAtByScopeKey, checkInStreak, localPointsSnapshot ->
            LocalPointsPreferenceState(
                checkInClaimedAtByScopeKey = checkInClaimedAtByScopeKey,
                checkInStreak = checkInStreak,
                localPointsSnapshot = localPointsSnapshot,
            )
        }
    /**
     * A live entitlement takes precedence over the cached one. Points are shown only for a cloud
     * account with cloud features. The points state must also be unassigned (blank userId) or
     * belong to this same user, so another account's balance is never shown.
     */
    private val accountPointsSummary =
        combine(
            accountUserId,
            membershipCenterState,
            pointsCenterState,
        ) { userId, membership, pointsCenter ->
            val cloudPointsEnabled = userId.isNotBlank() &&
                userId != SelfHostedAccountUserId &&
                (membership.entitlement ?: membership.cachedEntitlement).canUseCloudFeatures
            when {
                !cloudPointsEnabled -> null
                pointsCenter.userId.isBlank() || pointsCenter.userId == userId -> pointsCenter.entitlement?.points
                else -> null
            }
        }
    /**
     * Signed-out and self-hosted accounts get a default MinePreferenceState. The others read
     * preferences stored under their own user id.
     */
    private val accountMinePreferenceState =
        accountUserId.flatMapLatest { userId ->
            if (userId.isBlank() || userId == SelfHostedAccountUserId) {
                flowOf(MinePreferenceState())
            } else {
                combine(
                    preferences.observeAccountPreferences(accountUserId = userId),
                    preferences.observePersonalInfo(accountUserId = userId),
                    preferences.observePreferredLedgerId(accountUserId = userId),
                ) { accountPreferences, personalInfo, preferredLedgerId ->
                    MinePreferenceState(
                        preferences = accountPreferences,
                        personalInfo = personalInfo,
                        preferredLedgerId = preferredLedgerId,
                    )
                }
            }
        }
    /**
     * The self-hosted account can always import, export and use a shared workspace. Membership
     * counts as resolved once an entitlement arrived, content loaded, local self-hosted access
     * exists, or an error was recorded; an error also ends the unresolved state.
     */
    private val baseLedgerUiState =
        combine(
            accountUserId,
            membershipCenterState,
            preferences.observeRecentLedgerLimit(),
            preferences.observeWorkspaceLedgerRetentionDays(),
            preferences.observeAutoReminderEnabled(),
            preferences.observeConfirmDangerousActions(),
            preferences.observePreferredDashboardStartTab(),
        ) { values ->
            val userId = values[0] as String
            val membership = values[1] as MembershipCenterUiState
            SelfMediaUiState(
                recentLedgerLimit = values[2] as Int,
                workspaceLedgerRetentionDays = values[3] as Int,
                autoReminder = values[4] as Boolean,
                confirmDangerousActions = values[5] as Boolean,
                preferredDashboardStartTab = values[6] as DashboardStartTabMode,
                canImportExport = userId == SelfHostedAccountUserId ||
                    (membership.entitlement ?: membership.cachedEntitlement).canImportExport,
                hasSharedWorkspace = userId == SelfHostedAccountUserId ||
                    (membership.entitlement ?: membership.cachedEntitlement).hasActiveWorkspace,
                membershipResolved = membership.entitlement != null ||
                    membership.contentLoaded ||
                    membership.hasLocalSelfHostedAccess ||
                    membership.error != null,
            )
        }
    private val uiState =
        combine(
            baseUiState,
            baseLedgerUiState,
            ledgerScopedState,
            membershipCenterState,
            membershipCodeRedemptionState,
            pointsCenterState,
            platformMessagesState,
            message,
            homeRefreshing,
        ) { base, ledger, scoped, membership, codeRedemption, pointsCenter, platformMessages, currentMessage, isRisRefreshing ->
            val displayName = base.personalInfo.displayName.ifBlank { base.personalInfo.nickname }
            // A live entitlement decides this; the cached entitlement is used only while none has
            // arrived.
            val activeWorkspace = membership.entitlement?.hasActiveWorkspace
                ?: membership.cachedEntitlement.hasActiveWorkspace
            // The name falls back from display name to nickname to the account label. The
            // workspace avatar appears only with an active workspace and a non-blank uri.
            base.copy(
                ledgers = scoped.ledgers,
                selectedEditableLedgerId = ledger.selectedEditableLedgerId
                    .takeIf { it.isNotBlank() }
                    ?: scoped.selectedLedgerId,
                earliestDealCreatedAt = scoped.earliestCreatedAt,
                hasSelectableLedger = scoped.hasSelectableLedger,
                recentLedgerLimit = ledger.recentLedgerLimit,
                workspaceLedgerRetentionDays = ledger.workspaceLedgerRetentionDays,
                autoReminder = ledger.autoReminder,
                confirmDangerousActions = ledger.confirmDangerousActions,
                preferredDashboardStartTab = ledger.preferredDashboardStartTab,
                canImportExport = ledger.canImportExport,
                hasSharedWorkspace = ledger.hasSharedWorkspace,
                membershipResolved = ledger.membershipResolved,
                membershipCenter = membership,
                membershipCodeRedemption = codeRedemption,
                accountDisplayName = displayName.ifBlank { membership.currentAccountLabel },
                workspaceAvatarUri = membership.selectedWorkspaceAvatarUri
                    .takeIf { activeWorkspace && it.isNotBlank() },
                pointsCenter = pointsCenter,
                platformMessages = platformMessages,
                message = currentMessage,
                isRefreshing = isRisRefreshing,
            )
        }.statefulOrEagerly(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initial = SelfMediaUiState(),
        )
}
