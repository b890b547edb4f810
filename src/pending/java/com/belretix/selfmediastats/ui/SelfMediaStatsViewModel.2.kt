/*
 * Builds one screen-level UI state by combining many flows. The active account session drives the
 * account's cloud snapshot, ledger policy and visible ledgers; the current ledger drives projects
 * and deals; preferences and account data feed the mine and points sections. Per-account mutable
 * flows are reset together whenever the signed-in user id changes, so a previous account's values
 * do not stay visible. The init blocks launch collectors in viewModelScope for side effects:
 * membership refresh, cloud sync and daily points scheduling, preference pruning, platform
 * messages and badge queuing. Property initializers and init blocks run in textual order, so the
 * second init block must come after uiState is declared.
 */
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives its repositories, preferences, Excel helpers and schedulers from outside. It builds its
 * own update client, session store, avatar importer and cloud cache from appContext.
 */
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
    private val cloudSyncScheduler: CloudSyncScheduler
) : ViewModel() {
    /**
     * Deal filters are applied in memory in baseUiState. The repository is always asked for deals
     * with a default DealFilters(), so changing filters never resubscribes to the database.
     */
    private val filters = MutableStateFlow(DealFilters())
    /**
     * Single nullable user-facing message. A failed account snapshot load writes its error text
     * here.
     */
    private val message = MutableStateFlow<String?>(null)
    private val updateState = MutableStateFlow<ServerUpdateState>(ServerUpdateState.Idle)
    private val homeRefreshing = MutableStateFlow(false)
    /**
     * Replaced with canCloud = false and canAlwaysOn = false on every user id change, before any
     * new policy is known.
     */
    private val accountSyncState = MutableStateFlow(AccountSyncUiState())
    private val mutableMembershipCenterState = MutableStateFlow(MembershipCenterUiState())
    private val mutableMembershipCodeRedemptionState = MutableStateFlow(MembershipCodeRedemptionUiState())
    private val mutablePointsCenterState = MutableStateFlow(PointsCenterUiState())
    private val mutablePlatformMessagesUiState = MutableStateFlow(PlatformMessagesUiState())
    /**
     * Pending badge acquisitions for the current badge scope, kept unique by token when new events
     * are added.
     */
    private val mutableBadgeAcquisitionQueue =
        MutableStateFlow<List<CreativeBadgeAcquisition>>(emptyList())
    private val platformMessagesRefreshCoordinator = PlatformMessagesRefreshCoordinator()

    private val updateClient = ServerUpdateClient(appContext)
    private val sessionStore = SessionStore(appContext, sessionRevocationFence)
    private val accountScopedWorkRegistry = AccountScopedWorkRegistry(
        parentContext = viewModelScope.coroutineContext,
        revocationFence = sessionRevocationFence
    )
    /**
     * Null means no signed-in account. Every account-dependent flow below starts from this value,
     * so changing it switches all of them at once.
     */
    private val activeAccountSession = MutableStateFlow<UserSession?>(null)
    /**
     * Gates membership preparation in the first init block. It is reset to false on every user id
     * change.
     */
    private val accountScopeResolved = MutableStateFlow(false)
    private val accountStateLifecycleCoordinator = AccountStateLifecycleCoordinator(
        workRegistry = accountScopedWorkRegistry,
        stateCallback = ::accountStateCallback
    )
    private val accountCloudCache = AccountCloudCacheStore(appContext)
    private val avatarImageImporter = AvatarImageImporter(appContext)
    /**
     * Starts at 1. It is overwritten from each cloud snapshot's policy and set back to 1 when the
     * user id changes.
     */
    private val ledgerLimit = MutableStateFlow(1)
    /**
     * distinctUntilChanged means a new session object for the same user does not trigger the
     * account reset below. Eager sharing gives collectors an initial null, so that reset also runs
     * once at startup.
     */
    private val accountUserId = activeAccountSession
        .map { it?.userId }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Holds a policy result tagged with the user id it was computed for.
     */
    private val ledgerPolicyResolution = MutableStateFlow(
        LedgerPolicyResolution()
    )
    /**
     * Discards a resolution computed for another user. For example, with a stored resolution for
     * user "u1" and accountUserId now "u2", this emits a fresh LedgerPolicyResolution(userId =
     * "u2") instead.
     */
    private val ledgerPolicyResolved = combine(
        accountUserId,
        ledgerPolicyResolution
    ) { userId, resolution ->
        resolution.takeIf { it.userId == userId } ?: LedgerPolicyResolution(userId = userId)
    }
    private val membershipCenterState: StateFlow<MembershipCenterUiState> = mutableMembershipCenterState
    private val membershipCodeRedemptionState: StateFlow<MembershipCodeRedemptionUiState> =
        mutableMembershipCodeRedemptionState
    private val pointsCenterState: StateFlow<PointsCenterUiState> = mutablePointsCenterState
    private val platformMessagesState: StateFlow<PlatformMessagesUiState> = mutablePlatformMessagesUiState
    private val badgeAcquisitionQueue = mutableBadgeAcquisitionQueue.asStateFlow()
    /**
     * flatMapLatest drops the previous user's snapshot observation as soon as the session changes.
     * A null session yields an empty snapshot.
     */
    private val accountCloudSnapshot = activeAccountSession.flatMapLatest { session ->
        if (session == null) flowOf(AccountCloudSnapshot())
        else ledgerRepository.observeSnapshot(session.userId)
            .catch {
                // On failure, the error text is used unless it is null or blank, in which case a
                // fixed fallback is shown. An empty snapshot is then emitted, and observation for
                // that session ends.
                message.value = it.message?.takeIf(String::isNotBlank)
                    ?: "账号账本加载失败"
                emit(AccountCloudSnapshot())
            }
    }
    /**
     * Editable ledger selection is stored per user id and is null while signed out.
     */
    private val selectedEditableLedgerId = activeAccountSession.flatMapLatest { session ->
        if (session == null) {
            flowOf<String?>(null)
        } else {
            // Read from preferences keyed by the session's user id, so switching accounts switches
            // the stored selection.
            preferences.accountMobileLedger(session.userId)
        }
    }
    // Connector data ledgers are not listed.
    private val visibleLedgers = combine(
        ledgerRepository.observeLedgers(),
        activeAccountSession
    ) { ledgers, session ->
        ledgers.filterNot { ledger -> ledger.category == LedgerCategory.CONNECTOR_DATA }
    }
    /**
     * The current ledger's write permission comes from the user-matched policy resolution, given
     * the visible ledgers, the current id and the snapshot's ledger limit. maxLedgerCount comes
     * from the resolution, not from ledgerLimit.
     */
    val ledgerSession: StateFlow<LedgerSessionState> = combine(
        visibleLedgers,
        preferences.currentLedgerId(),
        ledgerLimit,
        selectedEditableLedgerId,
        ledgerPolicyResolved
    ) { ledgers, currentLedgerId, limit, selectedEditableLedgerId, policyResolution ->
        LedgerSessionState(
            ledgers = ledgers,
            currentLedgerId = currentLedgerId,
            maxLedgerCount = policyResolution.maxLedgerCount,
            selectedEditableLedgerId = selectedEditableLedgerId,
            canWriteCurrentLedger = policyResolution.canWriteCurrentLedger(
                ledgers = ledgers,
                currentLedgerId = currentLedgerId,
                ledgerLimit = limit
            )
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, LedgerSessionState())

    // Projects and deals follow the current ledger.
    private val ledgerScopedState: StateFlow<LedgerScopedState> =
        ledgerSession.map { session ->
            session.currentLedgerId
        }.distinctUntilChanged().flatMapLatest { ledgerId ->
            when {
                // A null or blank ledger id gives empty projects and deals. distinctUntilChanged
                // above means repository flows are resubscribed only when the ledger id actually
                // changes.
                ledgerId.isNullOrBlank() -> flowOf(LedgerScopedState())
                else -> combine(
                    repository.observeProjects(ledgerId),
                    repository.observeDeals(ledgerId, DealFilters())
                ) { projects, deals ->
                    LedgerScopedState(
                        projects = projects,
                        deals = deals
                    )
                }
            }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, LedgerScopedState())

    /**
     * Property order matters here: every flow used in this block is declared above it.
     */
    init {
        viewModelScope.launch {
            // Recomputed whenever ledgerSession, the membership center state or the scope flag
            // changes.
            combine(
                ledgerSession,
                mutableMembershipCenterState,
                accountScopeResolved
            ) { session, center, resolved ->
                val account = session.currentLedger
                    ?.category
                    ?.takeIf { category -> category == LedgerCategory.ACCOUNT_BOOK }
                // Membership is prepared only when the account scope is resolved, the center is
                // not yet loaded, and the current ledger is an account book. Local ledgers never
                // trigger it.
                resolved && !center.isLoaded && account != null
            }.collect { shouldPrepare ->
                if (shouldPrepare) {
                    // The generation returned by the coordinator is handed to the resolver along
                    // with the request.
                    val accountScopeGeneration = accountStateLifecycleCoordinator.requestMembershipRefresh()
                    resolveCurrentAccountMembership(accountScopeGeneration)
                }
            }
        }
        viewModelScope.launch {
            // collectLatest cancels handling of an older snapshot, including a pending avatar
            // write, when a newer one arrives.
            accountCloudSnapshot.collectLatest { snapshot ->
                preferences.saveAccountCloudSnapshot(snapshot)
                val policy = EffectiveAccountRuntimePolicy.fromSnapshot(snapshot)
                val alwaysOnDownloadAllowed = policy
                    .effectiveAllowsAlwaysOn()
                // The ledger limit feeds ledgerSession's canWriteCurrentLedger calculation.
                ledgerLimit.value = policy.ledgerLimit
                // Any existing schedule is cancelled before the new policy is applied. Background
                // sync needs both policy permission and the user's setting: if the policy allows
                // cloud files but backgroundSyncEnabled is false, sync is disabled.
                cloudSyncScheduler.cancel()
                cloudSyncScheduler.applyPolicy(
                    enabled = policy.effectiveAllowsCloudFiles() &&
                        snapshot.settings.backgroundSyncEnabled,
                    alwaysOnDownloadAllowed = alwaysOnDownloadAllowed
                )

                // Avatar import is synchronous filesystem IO; keep it off the main thread.
                snapshot.backgroundAvatarDataUri?.let {
                withContext(Dispatchers.IO) { accountCloudCache.cacheAvatarImage(it) } }
            }
        }

        viewModelScope.launch {
            // Runs for login, logout and account switch alike, including the initial null at
            // startup.
            accountUserId.collectLatest {
                // Login, logout or account switch drops the previous account's visible state.
                accountStateLifecycleCoordinator.replaceAccount(it)
                preferences.saveAccountAvatarUri(null)
                mutableMembershipCenterState.value = MembershipCenterUiState()
                mutableMembershipCodeRedemptionState.value = MembershipCodeRedemptionUiState()
                mutablePointsCenterState.value = PointsCenterUiState()
                mutableBadgeAcquisitionQueue.value = emptyList()
                mutablePlatformMessagesUiState.value = PlatformMessagesUiState()
                accountSyncState.value = AccountSyncUiState(
                    canCloud = false,
                    canAlwaysOn = false
                )
                // The cached cloud data and sync schedule are cleared here. The next snapshot
                // collected above reapplies the schedule if the new policy allows it.
                accountCloudCache.clear()
                cloudSyncScheduler.cancel()
                cloudSyncScheduler.applyPolicy(
                    enabled = false,
                    alwaysOnDownloadAllowed = false
                )
                reminderScheduler.replaceLocalProjects(emptyList())
                // Badge numbers for the unauthenticated local scope are reset on every account
                // change.
                resetPointsBadgeNumbersForScope("${PointsBadgeStorageScopes.LOCAL_SCOPE}:__unauthenticated__")
                // Cleared so membership preparation waits until the scope is resolved again for
                // the new account.
                accountScopeResolved.value = false
                ledgerLimit.value = 1
            }
        }
        viewModelScope.launch {
            // Unlike accountUserId, this flow is not deduplicated, so local limits are cleared on
            // every session emission, even for the same user.
            activeAccountSession.collectLatest {
                accountStateLifecycleCoordinator.clearLocalLimitsForCurrentAccount()
            }
        }
        viewModelScope.launch {
            // Keyed by the user id and the ordered visible ledger ids. The ledger limit value is
            // ignored, and distinctUntilChanged skips emissions where that pair is unchanged.
            combine(activeAccountSession, visibleLedgers, ledgerLimit) { session, ledgers, _ ->
                session?.userId to ledgers.map { it.id }
            }.distinctUntilChanged().collectLatest { (userId, ledgerIds) ->
                if (userId != null) {
                    // Account-owned mobile preference counts are only reduced for a signed-in
                    // user.
                    preferences.reduceAccountOwnedMobilePreferenceCountOverLimit(userId)
                }
                // The visible ids are saved before the saved ledger selections are reduced.
                preferences.saveAccountVisibleLedgerIds(ledgerIds)
                preferences.reduceAccountVisibleLedgerSelections()
            }
        }
        viewModelScope.launch {
            // collectLatest cancels an in-flight message refresh when the session changes.
            activeAccountSession.collectLatest { session ->
                if (session == null) {
                    // On logout, the refresh coordinator and message state are cleared and no
                    // request is made.
                    platformMessagesRefreshCoordinator.clear()
                    mutablePlatformMessagesUiState.value = PlatformMessagesUiState()
                    return@collectLatest
                }
                // A loading notice is shown only while the unread count is unknown, so an existing
                // count stays visible during the refresh.
                if (platformMessagesState.value.unreadCount == null) {
                    mutablePlatformMessagesUiState.update {
                        it.copy(notice = "读取平台消息中")
                    }
                }
                refreshPlatformMessagesAfterLogin(session)
            }
        }
    }

    private val homePreferenceState = combine(
        preferences.getReminderSettings(),
        preferences.getHomeTaskDisplayMode()
    ) { reminderSettings, homeTaskDisplayMode ->
        HomePreferenceState(
            reminderSettings = reminderSettings,
            homeTaskDisplayMode = homeTaskDisplayMode
        )
    }
    /**
     * Deals are filtered by the current filters and then sorted by date on every emission of any
     * input.
     */
    private val baseUiState = combine(
        ledgerScopedState,
        filters,
        homePreferenceState,
        message
    ) { ledgerState: LedgerScopedState, filter: DealFilters,
        preferences: HomePreferenceState, msg: String? ->
        SelfMediaUiState(
            projects = ledgerState.projects,
            deals = ledgerState.deals.filterByMode(filter).sortedByDate(),
            filters = filter,
            reminderSettings = preferences.reminderSettings,
            homeTaskDisplayMode = preferences.homeTaskDisplayMode,
            message = msg
        )
    }

    /**
     * Average daily check-in is derived from the report amount preference together with the
     * check-in count and the last check-in date.
     */
    private val baseMinePreferenceState: Flow<MinePreferenceState> = combine(
        preferences.getAccountDisplayName(),
        preferences.getAccountAvatarUri(),
        preferences.getPointsLastCheckInDate(),
        preferences.getPointsCheckInCount(),
        preferences.getReportAmountPreference(),
    ) { accountDisplayName, accountAvatarUri, pointsLastCheckInDate, checkInCount, report, ->
        MinePreferenceState(
            avgDailyCheckInCount = report.toAverageDailyCheckInCount(
                checkInCount = checkInCount,
                checkInDate = pointsLastCheckInDate
            ),
            accountDisplayName = accountDisplayName,
            accountAvatarUri = accountAvatarUri
        )
    }
    /**
     * Branch order decides the scope. A LOCAL_PLAN ledger is matched first, so even a guest gets
     * the plan scope for that ledger id. Otherwise a guest gets the guest local scope, a missing
     * ledger id gives null, LOCAL_SOLO and non-account-book ledgers use the local scope keyed by
     * user id, and only account books use the account scope.
     */
    private val badgeStorageScope = combine(accountUserId, ledgerSession) { userId, ledgerSession ->
        when {
            ledgerSession.currentLedger?.billingFunction == LedgerBillingFunction.LOCAL_PLAN ->
                "${PointsBadgeStorageScopes.LOCAL_PLAN_SCOPE}:${ledgerSession.currentLedgerId}"
            userId == null -> "${PointsBadgeStorageScopes.LOCAL_SCOPE}:__guest__"
            ledgerSession.currentLedgerId.isNullOrBlank() -> null
            ledgerSession.currentLedger?.billingFunction == LedgerBillingFunction.LOCAL_SOLO ->
                "${PointsBadgeStorageScopes.LOCAL_SCOPE}:${userId}"
            ledgerSession.currentLedger?.category != LedgerCategory.ACCOUNT_BOOK ->
                "${PointsBadgeStorageScopes.LOCAL_SCOPE}:${userId}"
            // Logged-in account contexts use the server user id, not a visible account name.
            else -> "${PointsBadgeStorageScopes.ACCOUNT_SCOPE}:${userId}"
        }
    }.distinctUntilChanged()
    /**
     * A null scope yields empty earned dates. Otherwise the dates are paired with the scope they
     * were read for.
     */
    private val scopedBadgeEarnedDates = badgeStorageScope.flatMapLatest { scope ->
        if (scope == null) flowOf(
            ScopedBadgeEarnedDates()
        ) else repository.observeCreativeBadgeEarnedDates(scope).map {
            ScopedBadgeEarnedDates(
                scope,
                it
            )
        }
    }
    /**
     * Earned dates are exposed only when a scope exists, otherwise as an empty map.
     */
    private val minePreferenceState: Flow<MinePreferenceState> = combine(
        baseMinePreferenceState,
        scopedBadgeEarnedDates
    ) { base, scoped ->
        base.copy(
            badgeEarnedDates = scoped.earnedDatesByToken.takeIf { scoped.scope != null }
                ?: emptyMap()
        )
    }

    private val localPointsPreferenceState = combine(
        preferences.getPointsLastCheckInDate(),
        preferences.getPointsCheckInCount(),
        preferences.getLocalPointsBalance(),
        preferences.getLocalPointsClaimedTaskKeys()
    ) { lastCheckInDate, checkInCount, balance, claimedKeys ->
        LocalPointsPreferenceState(
            lastCheckInDate = lastCheckInDate,
            checkInCount = checkInCount,
            balance = balance,
            claimedKeys = claimedKeys
        )
    }

    /**
     * Recomputed when account projects, reminder settings or local points state change.
     */
    private val accountPointsSummary = combine(
        projectRepository.accountProjectsForPoints(),
        preferences.getReminderSettings(),
        localPointsPreferenceState,
    ) { projects, reminderSettings, localState ->
        // Points are account-only; local plans must never grant growth value.
        if (projects == null) return@combine null
        // A missing account reminder setting falls back to a 30-day plan duration.
        val scheme = PointsScheme.default(
            planDurationDays = reminderSettings.account?.planDurationDays ?: 30
        )
        // The summary is computed from the account projects with the stored local check-in data,
        // claimed task keys and balance.
        LocalPointsRules.summary(
            projects = projects,
            scheme = scheme,
            checkInDate = localState.lastCheckInDate,
            checkInCount = localState.checkInCount,
            claimedKeys = localState.claimedKeys,
            storedBalance = localState.balance
        )
    }

    private val accountMinePreferenceState: Flow<MinePreferenceState> = combine(
        minePreferenceState,
        accountPointsSummary,
        accountCloudSnapshot,
        mutablePlatformMessagesUiState,
        mutablePointsCenterState
    ) { pref, pts, cloud, messages, pointsCenter ->
        val account = cloud.accountProfile
        // Cloud profile name and avatar override the locally stored ones when present. Level
        // progress prefers the points center value and falls back to the computed summary.
        pref.copy(
            accountDisplayName = account?.displayName ?: pref.accountDisplayName,
            accountAvatarUri = account?.avatarUri ?: pref.accountAvatarUri,
            accountLevelProgress = pointsCenter.levelProgress ?: pts?.levelProgress,
            accountUnreadPlatformMessageCount = messages.unreadCount
        )
    }

    // Second-level combine would exceed typed combine overloads.
    private val baseLedgerUiState = combine(
        baseUiState,
        ledgerSession
    ) { core: SelfMediaUiState, session: LedgerSessionState ->
        core.copy(
            ledgerSession = session,
            ledgerRecordCounts = session.ledgerRecordCounts,
            ledgerDuplicateReceivableCount = session.ledgerDuplicateReceivableCount
        )
    }

    /**
     * WhileSubscribed(5_000) stops upstream collection five seconds after the last subscriber
     * leaves. The daily points collector in the init block below also subscribes, so uiState stays
     * active while that collector runs.
     */
    val uiState = combine(
        baseLedgerUiState,
        updateState,
        homeRefreshing,
        accountMinePreferenceState,
        accountSyncState
    ) { core, upd, refreshing, minePref, sync ->
        val accountCenter = sync.toAccountCenterState(core.ledgerSession)
        core.copy(
            mineDisplayName = minePref.accountDisplayName,
            mineAvatarUri = minePref.accountAvatarUri,
            mineLevelProgress = minePref.accountLevelProgress,
            mineUnreadPlatformMessageCount = minePref.accountUnreadPlatformMessageCount,
            mineBadgeEarnedDates = minePref.badgeEarnedDates,
            serverUpdateState = upd,
            homeRefreshing = refreshing,
            accountSyncState = sync,
            accountCenterState = accountCenter
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        SelfMediaUiState()
    )

    /**
     * Must follow uiState, which the second collector in this block reads.
     */
    init {
        // Queue badges crossed in the full deal history that are not yet acknowledged in this scope.
        viewModelScope.launch {
            // collect, not collectLatest, so each scope's lookup runs to completion before the
            // next scope is handled. The queue is emptied first so badges from the previous scope
            // never show.
            badgeStorageScope.collect { scope ->
                mutableBadgeAcquisitionQueue.value = emptyList()
                if (scope == null) {
                    return@collect
                }
                // One-time reads of the full deal history and the acknowledged tokens, not live
                // observation. Later changes only count once the scope changes again.
                val deals = repository.observeOwnerDeals().first()
                val acknowledged = preferences.getAcknowledgedCreativeBadgeTokens(scope).first()
                val events = deals.crossedCreativeBadgeAcquisitions(acknowledged)
                // New events are appended to whatever is queued and deduplicated by token. An
                // earlier entry wins over a later one with the same token.
                mutableBadgeAcquisitionQueue.update {
                    (it + events).distinctBy(CreativeBadgeAcquisition::token)
                }
            }
        }
        // Keep the daily points scheduler in line with the current ledger's policy.
        viewModelScope.launch {
            // Only emissions where the current ledger id is not null reach the scheduler.
            combine(uiState, accountUserId, mutablePointsCenterState) { state, userId, pointsCenter ->
                state to (userId to pointsCenter.effectiveRuntimePolicy(state.ledgerSession))
            }.filter { (state, _) ->
                state.ledgerSession.currentLedgerId != null
            }.collect { (_, accountState) ->
                val (userId, policy) = accountState
                // A guest always passes both account checks. For example, a signed-in user on an
                // active ledger without an editable term gets enabled = false, while a guest
                // depends only on the widget permission.
                val existingScope = userId == null ||
                    policy.currentLedgerIsActive
                val ownedPlanDay = userId == null || policy.currentLedgerHasEditableTerm
                DailyPointsScheduler.syncForLogin(
                    context = appContext,
                    enabled = existingScope && ownedPlanDay && policy.widgetPermissions
                            .planCalendarWidgetAllowed
                )
            }
        }
    }

}
