/*
 * Holds the app's screen state and the commands that change it. It merges ledgers, deals,
 * preferences, cloud account snapshots, membership, points and badge data into one uiState flow,
 * and its commands write through the repositories, the preferences store and an HTTP cloud API.
 * The stored session drives an account scope: applyAccountStateTransition stops the running
 * account work, resets membership, points, messages and badges, and only then publishes the new
 * session. Network work started through launchAccountScopedWork calls requireCurrentAccountScope
 * again after each await, so results for a previous account are not written. Account sync runs
 * separately under launchAccountSync, where a generation counter and the stored session's user id
 * guard every write. Ledger edits pass through requireWritableLedger, and badge tracking compares
 * a snapshot taken before a mutation with a rebuilt state afterwards to queue newly unlocked
 * badges.
 */
package com.belretix.selfmediastats.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.SessionRevocationFence
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.accountcloud.AccountCloudCacheStore
import com.belretix.selfmediastats.accountcloud.AccountCloudRepository
import com.belretix.selfmediastats.accountcloud.AvatarImageImporter
import com.belretix.selfmediastats.accountcloud.ImportedAvatar
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.HomeTaskDisplayMode
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerRepository
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.ProjectRepository
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.data.ReportAmountPreference
import com.belretix.selfmediastats.data.SyncDataChoice
import com.belretix.selfmediastats.domain.DealFilters
import com.belretix.selfmediastats.domain.LedgerPolicy
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.isWorkflowComplete
import com.belretix.selfmediastats.domain.restoredToWorkflowStage
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.ExcelTemplateExporter
import com.belretix.selfmediastats.membership.AlipaySdkOutcome
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipCodeRedemptionUiState
import com.belretix.selfmediastats.membership.MembershipEntitlement
import com.belretix.selfmediastats.membership.MembershipOrderStatus
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.membership.alipaySdkResultReceived
import com.belretix.selfmediastats.membership.beginMembershipLoad
import com.belretix.selfmediastats.membership.beginMembershipRecordsLoad
import com.belretix.selfmediastats.membership.beginMembershipSubmission
import com.belretix.selfmediastats.membership.beginRedemptionSubmission
import com.belretix.selfmediastats.membership.canSaveDeal
import com.belretix.selfmediastats.membership.clearMembershipPaymentResult
import com.belretix.selfmediastats.membership.clearRedemptionDraft
import com.belretix.selfmediastats.membership.founderMembershipUnavailable
import com.belretix.selfmediastats.membership.membershipLoadFailed
import com.belretix.selfmediastats.membership.membershipOrderPolled
import com.belretix.selfmediastats.membership.membershipOrderReceived
import com.belretix.selfmediastats.membership.membershipPaymentConfirmationTimedOut
import com.belretix.selfmediastats.membership.membershipPointsRedeemed
import com.belretix.selfmediastats.membership.membershipRecordsLoadFailed
import com.belretix.selfmediastats.membership.membershipRecordsLoaded
import com.belretix.selfmediastats.membership.membershipSectionsLoaded
import com.belretix.selfmediastats.membership.membershipSubmissionFailed
import com.belretix.selfmediastats.membership.membershipSubscriptionUpdated
import com.belretix.selfmediastats.membership.newUserProClaimed
import com.belretix.selfmediastats.membership.parseAlipaySdkResult
import com.belretix.selfmediastats.membership.redemptionCountdownTicked
import com.belretix.selfmediastats.membership.redemptionFailed
import com.belretix.selfmediastats.membership.redemptionSucceeded
import com.belretix.selfmediastats.network.toUserFacingMessage
import com.belretix.selfmediastats.points.POINTS_CENTER_SUPPORTED_PRODUCT_IDS
import com.belretix.selfmediastats.points.POINTS_CENTER_SUPPORTED_TASK_CODES
import com.belretix.selfmediastats.points.PointsActionResult
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsSummary
import com.belretix.selfmediastats.points.beginPointsLoad
import com.belretix.selfmediastats.points.beginPointsSubmission
import com.belretix.selfmediastats.points.pointsActionCompleted
import com.belretix.selfmediastats.points.pointsActionFailed
import com.belretix.selfmediastats.points.pointsLoaded
import com.belretix.selfmediastats.reminder.ReminderNotificationPublisher
import com.belretix.selfmediastats.reminder.ReminderScheduler
import com.belretix.selfmediastats.sync.CloudSyncApi
import com.belretix.selfmediastats.sync.CloudSyncRepository
import com.belretix.selfmediastats.sync.CloudSyncScheduler
import com.belretix.selfmediastats.sync.CloudSyncStatus
import com.belretix.selfmediastats.sync.HttpCloudSyncApi
import com.belretix.selfmediastats.sync.applyAccountSyncOperationResult
import com.belretix.selfmediastats.sync.applyAccountSyncResult
import com.belretix.selfmediastats.sync.cloudSyncBusinessCode
import com.belretix.selfmediastats.sync.cloudSyncRetryAfterSeconds
import com.belretix.selfmediastats.ui.renameCurrentLedger as renameCurrentLedgerWork
import com.belretix.selfmediastats.update.ServerUpdateClient
import com.belretix.selfmediastats.update.ServerUpdateInfo
import com.belretix.selfmediastats.update.ServerUpdateState
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Most public commands return at once and do their work in viewModelScope.
 * restoreArchivedDealToStage, createDraftDeal and prepareCopiedDealDraft return a deal
 * synchronously, and uploadPreparedAccountAvatar suspends. cloudSyncScheduler defaults to a new
 * CloudSyncScheduler, so a caller can pass its own.
 */
class SelfMediaStatsViewModel(
    internal val appContext: Context,
    private val repository: DealRepository,
    internal val ledgerRepository: LedgerRepository,
    internal val projectRepository: ProjectRepository,
    internal val preferences: LocalAppPreferences,
    internal val importer: ExcelImporter,
    private val exporter: ExcelExporter,
    private val templateExporter: ExcelTemplateExporter,
    private val reminderScheduler: ReminderScheduler,
    private val sessionRevocationFence: SessionRevocationFence,
    private val cloudSyncScheduler: CloudSyncScheduler = CloudSyncScheduler(),
) : ViewModel() {
    /**
     * Deal-list criteria that are combined into baseUiState. Each setter below copies the current
     * value and changes one field. selectCurrentLedger replaces the whole value with a default
     * DealFilters once the new ledger id is stored.
     */
    private val filters = MutableStateFlow(DealFilters())
    /**
     * The single pending user message, read by the UI through uiState. Commands overwrite it, so
     * only the latest write is shown. clearMessage and every account transition set it back to
     * null.
     */
    internal val message = MutableStateFlow<String?>(null)
    /**
     * An update check moves this to Checking, then to UpToDate, Available or Error. A download
     * moves it to Downloading, then to Idle or Error. clearUpdateState returns it to Idle.
     */
    private val updateState = MutableStateFlow<ServerUpdateState>(ServerUpdateState.Idle)
    /**
     * True while a home refresh is running. refreshHomeFromCloud returns early while it is set.
     * Logout and the latest refresh clear it.
     */
    private val homeRefreshing = MutableStateFlow(false)
    internal val accountSyncState = MutableStateFlow(AccountSyncUiState())
    /**
     * Counter for account sync runs. launchAccountSync increments it and hands the new value to
     * its job, and cancelAccountSyncForLogout increments it too. Guarded sync writes compare the
     * job's value with this one, so a job overtaken by a newer run or by a logout no longer
     * matches.
     */
    internal var accountSyncGeneration = 0L
    /**
     * Job of the latest account sync. Each launchAccountSync replaces it, and logout cancels it.
     */
    internal var accountSyncJob: Job? = null
    /**
     * refreshHomeFromCloud pre-increments this, and logout bumps it. Only the refresh whose
     * captured value still equals it may post its error or clear homeRefreshing.
     */
    private var homeRefreshGeneration = 0L
    private var homeRefreshJob: Job? = null
    /**
     * Membership center state, internal so that helpers elsewhere in the package can write it.
     * applyAccountStateTransition replaces it with a default instance on each account change.
     */
    internal val mutableMembershipCenterState = MutableStateFlow(
        MembershipCenterUiState(),
    )
    /**
     * Redemption-code form state. Unlike the other per-account states, it survives an account
     * transition when the new session's user equals membershipCodeRedemptionRecoveryUserId.
     */
    private val mutableMembershipCodeRedemptionState = MutableStateFlow(
        MembershipCodeRedemptionUiState(),
    )
    /**
     * Points center state. It is reset to a default on every account transition, and whenever a
     * points command cannot start account work.
     */
    internal val mutablePointsCenterState = MutableStateFlow(PointsCenterUiState())
    /**
     * Platform message list and refresh status. Account transitions pass it through
     * resetPlatformMessagesForAccount instead of replacing it outright.
     */
    internal val mutablePlatformMessagesUiState = MutableStateFlow(PlatformMessagesUiState())
    /**
     * Badge acquisitions waiting to be shown. The queue is emptied on each account transition.
     */
    internal val mutableBadgeAcquisitionQueue = MutableStateFlow(emptyList<CreativeBadgeAcquisition>())
    /**
     * Job of the running code redemption. Changing the input, clearing the draft, logging out and
     * any account transition cancel it.
     */
    private var membershipCodeRedemptionJob: Job? = null
    /**
     * When this equals the user id of the session being applied, applyAccountStateTransition keeps
     * the redemption state. Any transition to a non-null session, and every logout, set it back to
     * null.
     */
    private var membershipCodeRedemptionRecoveryUserId: String? = null
    /**
     * The payment-status poller. startMembershipPaymentConfirmation cancels the previous one
     * before storing a new one.
     */
    internal var membershipPaymentPollingJob: Job? = null
    /**
     * Every platform-message refresh body passes through its run method, together with the work
     * that owns it.
     */
    private val platformMessagesRefreshCoordinator = PlatformMessagesRefreshCoordinator()
    private val updateClient = ServerUpdateClient(appContext)
    /**
     * The stored session. Many checks read it again after each await rather than trusting
     * activeAccountSession, because storage can change before the account scope catches up.
     */
    internal val sessionStore = SessionStore(appContext)
    /**
     * Work may attach only while the revocation fence still holds the account's lease.
     */
    private val accountScopedWorkRegistry =
        AccountScopedWorkRegistry(viewModelScope.coroutineContext, sessionRevocationFence)
    /**
     * The session whose account scope is active. applyAccountStateTransition sets it only after
     * resetting the per-account state, so collectors keyed on it see the new user together with
     * cleared data.
     */
    internal val activeAccountSession = MutableStateFlow<UserSession?>(null)
    /**
     * False while an account transition is being applied. It becomes true once the transition
     * finishes or the local scope is resolved, and it feeds the combine that drives
     * ExpiredTrashCollector.
     */
    internal val accountScopeResolved = MutableStateFlow(false)
    /**
     * activate and invalidate on this coordinator call back into applyAccountStateTransition, with
     * the new session or with null.
     */
    private val accountStateLifecycleCoordinator =
        AccountStateLifecycleCoordinator(accountScopedWorkRegistry, ::applyAccountStateTransition)
    internal val accountCloudCache = AccountCloudCacheStore(appContext)
    private val avatarImageImporter = AvatarImageImporter(appContext)
    /**
     * The ledger limit. It starts at 1 and drops back to 1 when the session becomes null. Several
     * entitlement fetches below set it from entitlement.ledgerLimit.
     */
    internal val ledgerLimit = MutableStateFlow(1)
    /**
     * An empty string stands for "no session" in all the checks below.
     */
    private val accountUserId = activeAccountSession
        .map { it?.userId.orEmpty() }
        .stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = activeAccountSession.value?.userId.orEmpty(),
        )
    /**
     * Records whose ledger policy is known, whether it is resolved, and the default ledger id.
     * Transitions reset it: local mode counts as resolved with no user, and a signed-in user
     * starts unresolved.
     */
    internal val ledgerPolicyResolution = MutableStateFlow(LedgerPolicyResolution())
    /**
     * Read-only views of the mutable states, exposed to the UI.
     */
    val membershipCenterState: StateFlow<MembershipCenterUiState> = mutableMembershipCenterState.asStateFlow()
    val membershipCodeRedemptionState: StateFlow<MembershipCodeRedemptionUiState> =
        mutableMembershipCodeRedemptionState.asStateFlow()
    val pointsCenterState: StateFlow<PointsCenterUiState> = mutablePointsCenterState.asStateFlow()
    val platformMessagesState: StateFlow<PlatformMessagesUiState> = mutablePlatformMessagesUiState.asStateFlow()
    /**
     * The head item is the acquisition on screen; acknowledgeBadgeAcquisition drops it.
     */
    val badgeAcquisitionQueue: StateFlow<List<CreativeBadgeAcquisition>> = mutableBadgeAcquisitionQueue.asStateFlow()
    /**
     * flatMapLatest stops collecting the previous session's snapshots as soon as the session
     * changes.
     */
    private val accountCloudSnapshot = activeAccountSession.flatMapLatest { session ->
        flow { emitAccountCloudSnapshots(this, session) }
    }
    /**
     * The selection is read under the signed-in user's id, or under "local" without a session.
     */
    private val selectedEditableLedgerId = activeAccountSession.flatMapLatest { session ->
        flow { emitSelectedLedgerIds(this, session) }
    }.distinctUntilChanged()
    /**
     * Before the first combined emission the state is the loading default with no ledger.
     */
    val ledgerSession: StateFlow<LedgerSessionState> =
        combine(
            ledgerRepository.observeLedgers(),
            preferences.currentLedgerId(),
            ledgerLimit,
            selectedEditableLedgerId,
            ledgerPolicyResolution,
            LedgerSessionBuilder()::invoke,
        ).stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = LedgerSessionState(),
        )
    /**
     * The user for whom a post-login sync has already started, so syncAccountAfterLogin skips
     * repeats for that user. Logout and retryAccountSyncAfterLogin clear it.
     */
    private var postLoginSyncUserId: String? = null

    /**
     * Scoped state follows the current ledger id; a new id drops the previous ledger's queries.
     */
    internal val ledgerScopedState: StateFlow<LedgerScopedState> =
        ledgerSession
            .map { it.currentLedgerId }
            .distinctUntilChanged()
            .flatMapLatest { ledgerId -> flow { emitLedgerScopedState(this@SelfMediaStatsViewModel, ledgerId) } }
            .stateIn(
                viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = LedgerScopedState(),
            )
    /**
     * Reminder settings and the home task display mode, merged into the base state.
     */
    private val homePreferenceState =
        combine(
            preferences.reminderSettings,
            preferences.homeTaskDisplayMode,
            ::HomePreferenceState,
        )
    /**
     * Deals, filters, home preferences and the message make the ledger-independent part of the state.
     */
    private val baseUiState =
        combine(
            ledgerScopedState,
            filters,
            homePreferenceState,
            message,
        ) { scoped, currentFilters, home, currentMessage ->
            baseUiState(scoped, currentFilters, home, currentMessage)
        }
    /**
     * Stored profile, check-in and report preferences. accountMinePreferenceState lays the account
     * data over them later.
     */
    private val baseMinePreferenceState =
        combine(
            preferences.accountDisplayName,
            preferences.accountAvatarUri,
            preferences.pointsLastCheckInDate,
            preferences.pointsCheckInCount,
            preferences.reportAmountPreference,
        ) { displayName, avatarUri, lastCheckInDate, checkInCount, reportAmountPreference ->
            MinePreferenceState(
                accountDisplayName = displayName,
                accountAvatarUri = avatarUri,
                pointsLastCheckInDate = lastCheckInDate,
                pointsCheckInCount = checkInCount,
                reportAmountPreference = reportAmountPreference,
            )
        }
    /**
     * The badge scope is keyed by the signed-in user and the current ledger; it is null without a
     * ledger. distinctUntilChanged keeps equal scopes from restarting the preference observation.
     */
    private val badgeStorageScope =
        combine(accountUserId, ledgerSession, BadgeStorageScopeResolver()::invoke).distinctUntilChanged()
    /**
     * Earned dates for the current badge scope. A scope change cancels the previous load, and each
     * emission carries its scope key, so minePreferenceState can reject a late one.
     */
    private val scopedBadgeEarnedDates = badgeStorageScope.flatMapLatest { scope ->
        flow { emitScopedBadgeEarnedDates(this@SelfMediaStatsViewModel, scope) }
    }
    /**
     * Local check-in and claim state, which accountPointsSummary counts together with the
     * account's deals.
     */
    private val localPointsPreferenceState =
        combine(
            preferences.pointsLastCheckInDate,
            preferences.pointsCheckInCount,
            preferences.localPointsBalance,
            preferences.localPointsClaimedTaskKeys,
            ::LocalPointsPreferenceState,
        )
    /**
     * The local summary counts the account's deals with the stored check-in and claim state.
     */
    private val accountPointsSummary =
        combine(
            projectRepository.accountProjectsForPoints(),
            preferences.reminderSettings,
            localPointsPreferenceState,
            AccountPointsSummaryCombiner()::invoke,
        )
    /**
     * Name, avatar, messages and points of the signed-in account overlay the stored preferences.
     */
    private val accountMinePreferenceState =
        combine(
            baseMinePreferenceState,
            accountPointsSummary,
            accountCloudSnapshot,
            platformMessagesState,
            pointsCenterState,
            AccountMinePreferenceStateCombiner()::invoke,
        )
    /**
     * Earned dates loaded for an older scope are not shown: they are used only while their scope
     * key equals the current scope's key.
     */
    private val minePreferenceState =
        combine(
            accountMinePreferenceState,
            badgeStorageScope,
            scopedBadgeEarnedDates,
        ) { state, scope, scopedEarnedDates ->
            val current = scopedEarnedDates.takeIf { scope != null && it.scopeKey == scope.key }
            state.copy(
                badgeEarnedDates = current?.dates.orEmpty(),
                badgeEarnedDateScopeKey = current?.scopeKey,
            )
        }
    /**
     * Statistics and reporting are rebuilt for the current ledger's template once the loaded data
     * belongs to that ledger.
     */
    private val baseLedgerUiState =
        combine(baseUiState, ledgerSession, preferences.privacyModeEnabled, preferences.hiddenPrivacyAmountKeys) { state, ledgerState, privacyMode, hiddenAmountKeys ->
            baseLedgerUiState(state, ledgerState).copy(privacyModeEnabled = privacyMode, hiddenPrivacyAmountKeys = hiddenAmountKeys)
        }
    /**
     * The one state the UI collects. It is shared eagerly, so uiState.value is current inside
     * commands even when no screen collects it. isHomeRefreshing is laid over the combined result
     * last.
     */
    val uiState: StateFlow<SelfMediaUiState> =
        combine(
            baseLedgerUiState,
            updateState,
            minePreferenceState,
            accountSyncState,
            homeRefreshing,
        ) { base, currentUpdateState, mine, accountSync, isHomeRefreshing ->
            combineUiState(base, currentUpdateState, mine, accountSync).copy(isHomeRefreshing = isHomeRefreshing)
        }.stateIn(
            viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = SelfMediaUiState(),
        )

    init {
        // The stored session decides the account scope: a session whose lease the fence accepts
        // activates it; no session resolves the local scope.
        viewModelScope.launch {
            // A present session also takes the logout path when the lease read back holds a
            // different session or there is no lease, just as a null session does.
            sessionStore.session.collect { session ->
                if (session != null && sessionStore.readSessionLease()?.session == session) {
                    activateAccountScope(session)
                } else {
                    clearAccountStateForLogout()
                }
            }
        }
        viewModelScope.launch {
            // Runs only when the active user id actually changes, including a change to or from
            // null.
            activeAccountSession.map { it?.userId }.distinctUntilChanged().collect(PaymentPollingStateResetter(this@SelfMediaStatsViewModel))
        }
        // Runs for every session emission, not only when the user changes.
        viewModelScope.launch { activeAccountSession.collect(SessionScopedRefreshTrigger(this@SelfMediaStatsViewModel)) }
        // Also runs with null when the session ends.
        viewModelScope.launch { activeAccountSession.collect { refreshSessionCloud(it) } }
        // Each cloud snapshot of the active session is handed to CloudSnapshotMessageUpdater.
        viewModelScope.launch { accountCloudSnapshot.collect(CloudSnapshotMessageUpdater(this@SelfMediaStatsViewModel)) }
        // Runs on each distinct badge scope, so switching user or ledger hands the queue to
        // BadgeAcquisitionQueueReset.
        viewModelScope.launch { badgeStorageScope.collect(BadgeAcquisitionQueueReset(this@SelfMediaStatsViewModel)) }
        viewModelScope.launch {
            // Runs again whenever the ledger session, the membership state or the scope-resolved
            // flag changes.
            combine(ledgerSession, mutableMembershipCenterState, accountScopeResolved, SessionMembershipCombiner())
                .collect(ExpiredTrashCollector<Unit>(this@SelfMediaStatsViewModel))
        }
        viewModelScope.launch {
            // Blank user ids become null, so local mode compares equal across emissions.
            // syncActiveLedgerSelection then runs only when the user, the list of ledger ids or
            // the limit changes; renaming a ledger, for example, leaves the triple equal and
            // triggers nothing.
            combine(accountUserId, ledgerSession, ledgerLimit) { userId, ledgerState, limit ->
                Triple(userId.takeIf { it.isNotBlank() }, ledgerState.ledgers.map { it.id }, limit)
            }.distinctUntilChanged().collect { syncActiveLedgerSelection(it) }
        }
        viewModelScope.launch {
            // Badge recording sees each uiState emission together with the current user and the
            // points state, after SelfMediaStatsFilteredFlow has filtered them.
            SelfMediaStatsFilteredFlow(
                combine(uiState, accountUserId, pointsCenterState) { state, userId, points -> Triple(state, userId, points) },
            ).collect(SelfMediaBadgeEarnedRecorder(this@SelfMediaStatsViewModel))
        }
    }

    /**
     * Builds a new repository on each call, and returns null when HttpCloudSyncApi.from yields no
     * API. Most callers treat null as the service being unavailable and stop quietly. The one API
     * instance serves as both api and pointsApi.
     */
    private fun accountCloudRepository(): AccountCloudRepository? =
        HttpCloudSyncApi.from(appContext, sessionStore)?.let { api ->
            AccountCloudRepository(
                cache = accountCloudCache,
                api = api,
                pointsApi = api,
                sessionStore = sessionStore,
                avatarImporter = avatarImageImporter
            )
        }

    /** 依次拉取个人资料、平台消息和积分；资料和积分失败时被忽略，不阻塞后续步骤。每一步前后都校验账号作用域。 */
    internal suspend fun refreshAccountCloud(userId: String, work: AccountScopedWork? = null) {
        // Without a passed work, the registry's current work is used; if there is none, nothing is
        // refreshed.
        val currentWork = work ?: accountScopedWorkRegistry.currentWork() ?: return
        val repository = accountCloudRepository() ?: return
        // The local name and avatar are read before any network call and passed to refreshProfile
        // as the expected current values.
        val expectedDisplayName = preferences.accountDisplayName.first()
        val expectedAvatarUri = preferences.accountAvatarUri.first()
        requireCurrentAccountScope(currentWork)
        try {
            repository.refreshProfile(userId, expectedDisplayName, expectedAvatarUri)
            requireCurrentAccountScope(currentWork)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 资料刷新失败时忽略，继续后续步骤
        }
        // Checked again after the profile step, because a failed profile refresh skips the check
        // inside its try.
        requireCurrentAccountScope(currentWork)
        refreshPlatformMessagesForAccount(userId, currentWork, repository)
        requireCurrentAccountScope(currentWork)
        try {
            // A missing API here returns from the whole method. Points are then skipped, although
            // messages have already been refreshed.
            val api = HttpCloudSyncApi.from(appContext, sessionStore) ?: return
            val points = loadAccountPoints(api, currentWork)
            requireCurrentAccountScope(currentWork)
            // Points are published only when both the scope and the stored session's user still
            // match.
            requireCurrentAccountSession(userId)
            mutablePointsCenterState.value = pointsLoaded(mutablePointsCenterState.value, points)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 积分加载失败时忽略，保留当前积分状态
        }
    }

    /**
     * Shows the cached messages at once and marks a refresh, then fetches and re-reads the cache.
     * A failure is reported only while the work is still current, so a stale account does not
     * overwrite the next account's message state.
     */
    private suspend fun refreshPlatformMessagesForAccount(
        userId: String,
        work: AccountScopedWork,
        repository: AccountCloudRepository
    ) {
        platformMessagesRefreshCoordinator.run(work) {
            requireCurrentAccountScope(work)
            val cachedMessages = accountCloudCache.messages(userId).first()
            requireCurrentAccountScope(work)
            // The cache is applied before the refresh begins, so the list stays visible while the
            // network call runs.
            mutablePlatformMessagesUiState.value = beginPlatformMessagesRefresh(
                platformMessagesCacheLoaded(mutablePlatformMessagesUiState.value, cachedMessages),
            )
            try {
                repository.refreshMessages(userId)
                requireCurrentAccountScope(work)
                val refreshedMessages = accountCloudCache.messages(userId).first()
                requireCurrentAccountScope(work)
                mutablePlatformMessagesUiState.value =
                    platformMessagesRefreshSucceeded(mutablePlatformMessagesUiState.value, refreshedMessages)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (_: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutablePlatformMessagesUiState.value =
                        platformMessagesRefreshFailed(mutablePlatformMessagesUiState.value, "平台消息刷新失败，请检查网络后重试")
                }
            }
        }
    }

    /**
     * Requests an immediate background sync. It is called after local writes such as creating a
     * ledger, saving a category or saving a creator account.
     */
    internal fun scheduleCloudSync() {
        cloudSyncScheduler.syncNow(appContext)
    }

    /**
     * The confirmation message is set at once, whether or not account work could start.
     */
    fun requestCloudSync() {
        refreshAccountCloudOnForeground()
        message.value = "云同步已开始"
    }

    /**
     * Schedules a background sync, then refreshes profile, messages and points for the current
     * account. Nothing runs when no account work can be attached.
     */
    fun refreshAccountCloudOnForeground() {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val userId = work.identity.userId
            scheduleCloudSync()
            // Called without a work, so refreshAccountCloud looks up the registry's current work
            // again.
            refreshAccountCloud(userId)
        }
    }

    fun refreshPlatformMessages() {
        if (activeAccountSession.value == null) return
        // Marked as refreshing before the launch, so the UI reacts immediately.
        mutablePlatformMessagesUiState.value = beginPlatformMessagesRefresh(mutablePlatformMessagesUiState.value)
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val repository = accountCloudRepository()
            if (repository == null) {
                // With no API, the refresh is closed as failed with a retry prompt.
                mutablePlatformMessagesUiState.value = platformMessagesRefreshFailed(
                    beginPlatformMessagesRefresh(mutablePlatformMessagesUiState.value),
                    "平台消息刷新失败，请稍后重试",
                )
                return@launchAccountScopedWork
            }
            refreshPlatformMessagesForAccount(work.identity.userId, work, repository)
        }
    }

    fun prepareAccountSync() {
        startAccountSync(AccountSyncTrigger.Manual)
    }

    /**
     * At most one post-login sync runs per user until the guard is cleared; repeated calls for the
     * same user do nothing.
     */
    fun syncAccountAfterLogin(userId: String) {
        if (postLoginSyncUserId == userId) return
        postLoginSyncUserId = userId
        startAccountSync(AccountSyncTrigger.PostLogin)
    }

    fun retryAccountSyncAfterLogin(userId: String) {
        // Refuses while any sync operation is busy. Otherwise it clears the guard, so the call
        // below starts a new sync.
        if (accountSyncState.value.isBusy) return
        postLoginSyncUserId = null
        syncAccountAfterLogin(userId)
    }

    /**
     * 在本地记录延后恢复云端数据的选择。
     */
    fun deferPostLoginCloudRestore(userId: String) {
        // The sync state is updated at once. The stored choice is written only if the current work
        // belongs to the given user.
        mutateAccountSyncState { com.belretix.selfmediastats.ui.deferPostLoginCloudRestore(it) }
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            if (work.identity.userId != userId) {
                return@launchAccountScopedWork
            }
            preferences.setSyncDataChoice(userId, SyncDataChoice.Deferred)
            requireCurrentAccountScope(work)
        }
    }

    /**
     * Claims the single sync slot, then decides what to do. A post-login run hands guest ledgers
     * to the account and picks a plan without any stored choice, accepting only UpgradeRequired,
     * BackupOnly and Merge. A manual run first refreshes the entitlement and ledger policy, reads
     * the stored choice, and may also replace local data with remote data or ask the user. Each
     * await is followed by a check of the stored session's user and this run's generation.
     */
    private fun startAccountSync(trigger: AccountSyncTrigger) {
        if (!claimAccountSyncOperation()) return
        // Only a manual trigger posts to the global message; post-login results stay in the sync
        // state.
        val emitGlobalMessage = trigger == AccountSyncTrigger.Manual
        launchAccountSync("同步检查失败", emitGlobalMessage) { authGeneration ->
            val session = sessionStore.readSession()
            if (session == null) {
                failAccountSync("请先登录账号", emitGlobalMessage)
                return@launchAccountSync
            }
            val syncAuthUserId = session.userId
            // After a login, guest ledgers are taken over by the account before syncing.
            if (trigger == AccountSyncTrigger.PostLogin) {
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
                // Guest ledgers become the account's before the remote preview, so they count as
                // the account's local data.
                ledgerRepository.claimGuestLedgersForAccount(syncAuthUserId)
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
            }
            // When emitGlobalMessage is true, the helper has already posted its own message before
            // failAccountSync records the failure.
            val syncRepository = createCloudSyncRepositoryOrReport(emitGlobalMessage) ?: run {
                failAccountSync("云同步服务未配置", emitGlobalMessage)
                return@launchAccountSync
            }

            if (trigger == AccountSyncTrigger.PostLogin) {
                val api = HttpCloudSyncApi.from(
                    context = appContext,
                    sessionStore = sessionStore,
                ) ?: run {
                    failAccountSync("云同步服务未配置", false)
                    return@launchAccountSync
                }
                // This entitlement is used only to pick the plan. Unlike the manual path, it is
                // not written into the membership state or the ledger limit.
                val entitlement = api.entitlement()
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
                val remotePreview = syncRepository.previewRemoteDeals()
                requireCurrentAccountSession(syncAuthUserId, authGeneration)
                // The stored sync choice is passed as null, so the decision rests only on local
                // deals, remote deals and the plan.
                val plan = resolveAccountSyncPlan(
                    trigger,
                    uiState.value.allDeals.isNotEmpty(),
                    remotePreview.activeDealCount > 0,
                    null,
                    entitlement.plan,
                )
                // Earlier prompts are cleared and the remote count recorded before the plan is
                // acted on.
                mutateAccountSyncState { state ->
                    state.copy(
                        remoteDealCount = remotePreview.activeDealCount,
                        restorePrompt = null,
                    )
                }

                when (plan) {
                    AccountSyncPlan.UpgradeRequired -> {
                        // The prompt is labelled with the current ledger's name, or a fallback
                        // name when that is absent or blank.
                        val localLedgerName = ledgerSession.value.currentLedger?.name?.takeIf { it.isNotBlank() } ?: "云端账本"
                        mutateAccountSyncState { state ->
                            showCloudRestorePrompt(
                                state = state,
                                prompt = CloudRestorePrompt(
                                    ledgerName = localLedgerName,
                                    dealCount = remotePreview.activeDealCount,
                                    updatedAt = remotePreview.updatedAt,
                                ),
                            )
                        }
                    }
                    AccountSyncPlan.BackupOnly -> runBackupSync(syncRepository, syncAuthUserId, authGeneration)
                    // false keeps the merge outcome out of the global message.
                    AccountSyncPlan.Merge -> runMergeSync(syncRepository, syncAuthUserId, authGeneration, false)
                    // A post-login check must not yield these plans. error() throws, and the run
                    // ends through its failure handling.
                    AccountSyncPlan.RemoteOnly, AccountSyncPlan.AskUser -> error("登录后云账本检查返回了无效方案")
                }
                return@launchAccountSync
            }

            val api = HttpCloudSyncApi.from(
                context = appContext,
                sessionStore = sessionStore,
            )
            // A null result, from a missing API or a failed refresh, falls back to the entitlement
            // already held in the membership state.
            val entitlement = api
                ?.let { refreshEntitlementAndPolicy(it, syncAuthUserId) }
                ?: mutableMembershipCenterState.value.entitlement
            val remotePreview = syncRepository.previewRemoteDeals()
            requireCurrentAccountSession(syncAuthUserId, authGeneration)
            val hasLocalDeals = uiState.value.allDeals.isNotEmpty()
            val hasRemoteDeals = remotePreview.activeDealCount > 0
            val userId = syncAuthUserId
            // The choice stored earlier for this user by chooseMergeAccountSync,
            // confirmRemoteOnlyAccountSync or deferAccountSync.
            val choice = preferences.getSyncDataChoice(userId)
            requireCurrentAccountSession(syncAuthUserId, authGeneration)
            mutateAccountSyncState { state ->
                state.copy(
                    remoteDealCount = remotePreview.activeDealCount,
                    restorePrompt = null,
                )
            }

            when (
                resolveAccountSyncPlan(
                    trigger,
                    hasLocalDeals,
                    hasRemoteDeals,
                    choice,
                    entitlement.plan,
                )
            ) {
                AccountSyncPlan.RemoteOnly -> runRemoteOnlySync(syncRepository, syncAuthUserId, authGeneration)
                // Unlike the post-login merge, this one posts its outcome as the global message.
                AccountSyncPlan.Merge -> runMergeSync(syncRepository, syncAuthUserId, authGeneration)
                AccountSyncPlan.BackupOnly -> runBackupSync(syncRepository, syncAuthUserId, authGeneration)
                AccountSyncPlan.UpgradeRequired -> {
                    val localLedgerName = ledgerSession.value.currentLedger?.name?.takeIf { it.isNotBlank() } ?: "云端账本"
                    mutateAccountSyncState { state ->
                        showCloudRestorePrompt(
                            state = state,
                            prompt = CloudRestorePrompt(
                                ledgerName = localLedgerName,
                                dealCount = remotePreview.activeDealCount,
                                updatedAt = remotePreview.updatedAt,
                            ),
                        )
                    }
                }
                AccountSyncPlan.AskUser -> {
                    requireCurrentAccountSession(syncAuthUserId, authGeneration)
                    // Leaves the decision to the user by moving the sync state to the strategy
                    // choice.
                    mutateAccountSyncState(::finishAccountSyncWithStrategy)
                }
            }
        }
    }

    /**
     * 激活给定会话的账号作用域。
     */
    fun activateAccountScope(session: UserSession) {
        accountStateLifecycleCoordinator.activate(session)
    }

    internal fun applyAccountStateTransition(session: UserSession?) {
        // Set to unresolved first, so collectors of the flag ignore the state while it is being
        // swapped.
        accountScopeResolved.value = false
        // A pending redemption is kept only when the incoming session belongs to the user recorded
        // for recovery; a null session never keeps it.
        val recoverableChallenge =
            mutableMembershipCodeRedemptionState.value
                .takeIf { session != null && membershipCodeRedemptionRecoveryUserId == session.userId }

        // 取消进行中的账号同步与会员相关任务。
        cancelAccountSyncForLogout()
        // Payment polling and redemption stop, like the sync above, before any state is reset, so
        // none of them can write into the new scope.
        membershipPaymentPollingJob?.cancel()
        membershipPaymentPollingJob = null
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value =
            recoverableChallenge ?: MembershipCodeRedemptionUiState()
        if (session != null) {
            membershipCodeRedemptionRecoveryUserId = null
        }
        // Membership, points, messages and badges are reset, so nothing of the previous account
        // stays visible.
        mutableMembershipCenterState.value = MembershipCenterUiState()
        mutablePointsCenterState.value = PointsCenterUiState()
        mutablePlatformMessagesUiState.value =
            resetPlatformMessagesForAccount(mutablePlatformMessagesUiState.value)
        mutableBadgeAcquisitionQueue.value = emptyList()

        // 清除上一个账号的提示消息。
        message.value = null
        if (session == null) {
            // Without a session, the limit returns to 1 until an entitlement says otherwise.
            ledgerLimit.value = 1
        }

        // Local mode has no server policy to wait for, so it counts as resolved. A signed-in
        // user's policy stays unresolved until it is fetched.
        ledgerPolicyResolution.value =
            if (session == null) {
                LedgerPolicyResolution(userId = null, resolved = true)
            } else {
                LedgerPolicyResolution(userId = session.userId, resolved = false)
            }
        // Published only after every reset above; the flag below then marks the transition as
        // finished.
        activeAccountSession.value = session
        accountScopeResolved.value = true
        if (session == null) {
            // In local mode the membership center is shown as loading after the reset.
            mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(isLoading = true)
        }
    }

    /**
     * 在 ViewModel 作用域中注册并启动绑定当前账号身份的工作。
     */
    internal fun launchAccountScopedWork(
        operation: suspend (AccountScopedWork) -> Unit,
    ): Job? = accountScopedWorkRegistry.launch(viewModelScope, operation)

    /**
     * 确认工作仍属于当前作用域，且已保存的会话仍是该工作所属的账号。
     */
    internal suspend fun requireCurrentAccountScope(work: AccountScopedWork) {
        accountScopedWorkRegistry.requireCurrent(work)
        // Reads storage, so a session replaced in storage before activeAccountSession updates is
        // already caught here.
        val userId = sessionStore.readSession()?.userId
        if (userId != work.identity.userId) {
            // 会话已切换到其他账号时中止旧作用域的工作。
            throw CancellationException("Account session changed")
        }
    }

    private fun isCurrentAccountScope(work: AccountScopedWork): Boolean =
        accountScopedWorkRegistry.isCurrent(work)

    /**
     * 将本地数据与当前账号的云端数据合并同步。
     */
    fun chooseMergeAccountSync() {
        // Returns silently when another sync operation holds the slot.
        if (!claimAccountSyncOperation()) return
        launchAccountSync("云同步失败") { generation ->
            val syncRepository = createCloudSyncRepositoryOrReport() ?: return@launchAccountSync
            val userId = sessionStore.readSession()?.userId
            if (userId == null) {
                message.value = "请先登录账号"
                return@launchAccountSync
            }
            // The choice is stored only while the session and the generation are still current.
            // The merge runs afterwards with the same guard.
            applyForCurrentAccountSession(userId, generation) {
                preferences.setSyncDataChoice(userId, SyncDataChoice.MergeConfirmed)
            }
            runMergeSync(syncRepository, userId, generation)
        }
    }

    /**
     * 弹出仅拉取云端数据的确认对话框。
     */
    fun chooseRemoteOnlyAccountSync() {
        // Only opens the dialog; confirmRemoteOnlyAccountSync does the work.
        mutateAccountSyncState { showAccountSyncDialog(it, AccountSyncDialog.RemoteOnlyConfirm) }
    }

    /**
     * 确认后仅拉取云端数据进行同步。
     */
    fun confirmRemoteOnlyAccountSync() {
        if (!claimAccountSyncOperation()) return
        launchAccountSync("云端数据拉取失败") { generation ->
            val syncRepository = createCloudSyncRepositoryOrReport() ?: return@launchAccountSync
            val userId = sessionStore.readSession()?.userId
            if (userId == null) {
                message.value = "请先登录账号"
                return@launchAccountSync
            }
            // RemoteOnlyConfirmed is stored before the local data is replaced.
            applyForCurrentAccountSession(userId, generation) {
                preferences.setSyncDataChoice(userId, SyncDataChoice.RemoteOnlyConfirmed)
            }
            runRemoteOnlySync(syncRepository, userId, generation)
        }
    }

    fun deferAccountSync() {
        if (!claimAccountSyncOperation()) return
        launchAccountSync("暂不处理云端同步失败") { generation ->
            val session = sessionStore.readSession() ?: return@launchAccountSync
            // The deferral is applied through the package-level deferAccountSync, with this view
            // model as receiver, only while the session and generation are current.
            applyForCurrentAccountSession(
                userId = session.userId,
                generation = generation,
            ) {
                com.belretix.selfmediastats.ui.deferAccountSync(this, session)
            }
            requireCurrentAccountSession(session.userId, generation)
            message.value = "已暂不处理云端同步"
        }
    }

    fun requestClearRemoteDeals() {
        mutateAccountSyncState { state ->
            showAccountSyncDialog(state, AccountSyncDialog.ClearRemoteConfirm)
        }
    }

    fun confirmClearRemoteDeals() {
        if (!claimAccountSyncOperation()) return
        launchAccountSync("清空云端失败") { generation ->
            val syncRepository = createCloudSyncRepositoryOrReport() ?: return@launchAccountSync
            val session = sessionStore.readSession()
            if (session == null) {
                message.value = "请先登录账号"
                return@launchAccountSync
            }
            // Remote deals are cleared first. The local follow-up runs only after the repository
            // state shows no failure.
            syncRepository.clearRemoteDealsAndKeepLocal()
            requireCurrentAccountSession(session.userId, generation)
            // The repository reports failure through its state rather than by throwing.
            if (syncRepository.state.value.status == CloudSyncStatus.Failed) {
                message.value = syncRepository.state.value.message ?: "清空云端失败"
                return@launchAccountSync
            }
            applyForCurrentAccountSession(
                userId = session.userId,
                generation = generation,
            ) {
                com.belretix.selfmediastats.ui.confirmClearRemoteDeals(this, session)
            }
            requireCurrentAccountSession(session.userId, generation)
            message.value = "云端商单数据已清空，本机数据已保留"
        }
    }

    fun cancelAccountSyncForLogout() {
        // Bumping the generations makes any in-flight account work stale.
        accountSyncGeneration += 1L
        homeRefreshGeneration += 1L
        accountSyncJob?.cancel()
        homeRefreshJob?.cancel()
        accountSyncJob = null
        postLoginSyncUserId = null
        homeRefreshJob = null
        // resetAccountSyncForLogout derives the reset from the current sync state. homeRefreshing
        // is cleared because its job was cancelled above.
        accountSyncState.value = resetAccountSyncForLogout(accountSyncState.value)
        homeRefreshing.value = false
        // Any scheduled background sync is cancelled as well.
        cloudSyncScheduler.cancel(appContext)
    }

    /**
     * Drops the redemption state unconditionally, then asks the coordinator to invalidate, and
     * returns true when it did. When nothing was invalidated and no session is active, the local
     * scope is resolved here, which sets both the scope-resolved flag and the entitlement-resolved
     * flag.
     */
    fun clearAccountStateForLogout(): Boolean {
        membershipCodeRedemptionRecoveryUserId = null
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value = MembershipCodeRedemptionUiState()
        val invalidated = accountStateLifecycleCoordinator.invalidate()
        if (!invalidated && activeAccountSession.value == null) {
            resolveLocalAccountScope()
        }
        return invalidated
    }

    private fun resolveLocalAccountScope() {
        // Marks the entitlement as resolved for local mode, so commands gated on
        // isEntitlementResolved, such as saving deals and exporting, proceed with the default
        // entitlement.
        accountScopeResolved.value = true
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
            isEntitlementResolved = true,
        )
    }

    fun dismissAccountSyncDialogs() {
        mutateAccountSyncState(dismissAccountSyncDialogs)
    }

    /**
     * Builds a sync repository for the current session. Without an API it posts a message only
     * when asked to, and returns null.
     */
    private fun createCloudSyncRepositoryOrReport(
        emitGlobalMessage: Boolean = true,
    ): CloudSyncRepository? {
        val api: CloudSyncApi = HttpCloudSyncApi.from(appContext, sessionStore) ?: run {
            if (emitGlobalMessage) {
                message.value = "云同步服务未配置"
            }
            return null
        }
        return CloudSyncRepository(
            dealRepository = repository,
            sessionStore = sessionStore,
            api = api,
            database = AppDatabase.getInstance(appContext),
        )
    }

    /**
     * Merges local and remote deals, then maps the repository status to an outcome. For any
     * outcome but Failed, RunMergeSyncAction runs under the session and generation guard. Returns
     * true only for Succeeded; with emitGlobalMessage false, the outcome is recorded only in the
     * sync state.
     */
    private suspend fun runMergeSync(
        syncRepository: CloudSyncRepository,
        userId: String,
        generation: Long,
        emitGlobalMessage: Boolean = true,
    ): Boolean {
        syncRepository.syncMerge()
        requireCurrentAccountSession(userId, generation)
        val state = syncRepository.state.value
        val outcome = accountSyncOutcomeForStatus(state.status)
        val resultMessage = when (outcome) {
            AccountSyncOutcome.Failed -> state.message ?: "云同步失败"
            // When the status maps to NeedsAttention, the message names state.conflictCount; for
            // example, 3 conflicts give a message with 3.
            AccountSyncOutcome.NeedsAttention -> "同步完成，但有 ${state.conflictCount} 条冲突需要处理"
            AccountSyncOutcome.Succeeded -> "云同步完成"
        }
        if (outcome != AccountSyncOutcome.Failed) {
            applyForCurrentAccountSession(
                userId = userId,
                generation = generation,
            ) {
                RunMergeSyncAction(this, userId)()
            }
        }
        mutateAccountSyncState { accountSyncState ->
            recordAccountSyncOutcome(accountSyncState, outcome, resultMessage, state.conflictCount)
        }
        if (emitGlobalMessage) {
            message.value = resultMessage
        }
        return outcome == AccountSyncOutcome.Succeeded
    }

    /**
     * Backup only: records the outcome in the sync state, but posts no global message and runs no
     * follow-up action.
     */
    private suspend fun runBackupSync(syncRepository: CloudSyncRepository, userId: String, generation: Long) {
        syncRepository.backupOnly()
        requireCurrentAccountSession(userId, generation)
        val state = syncRepository.state.value
        val outcome = accountSyncOutcomeForStatus(state.status)
        val summary = when (outcome) {
            AccountSyncOutcome.Succeeded -> "云端备份完成"
            AccountSyncOutcome.NeedsAttention -> "云端备份存在 ${state.conflictCount} 条待处理记录"
            AccountSyncOutcome.Failed -> state.message ?: "云端备份失败"
        }
        mutateAccountSyncState { current ->
            recordAccountSyncOutcome(
                current,
                outcome,
                summary,
                state.conflictCount,
            )
        }
    }

    /**
     * Replaces local deals with remote ones. The summary is always posted as the global message,
     * failures included.
     */
    private suspend fun runRemoteOnlySync(syncRepository: CloudSyncRepository, userId: String, generation: Long) {
        syncRepository.replaceLocalWithRemote()
        requireCurrentAccountSession(userId, generation)
        val state = syncRepository.state.value
        val outcome = accountSyncOutcomeForStatus(state.status)
        val summary = when (outcome) {
            AccountSyncOutcome.Succeeded -> "已使用云端商单数据"
            AccountSyncOutcome.NeedsAttention -> "云端数据已拉取，但有 ${state.conflictCount} 条冲突需要处理"
            AccountSyncOutcome.Failed -> state.message ?: "云端数据拉取失败"
        }
        if (outcome != AccountSyncOutcome.Failed) {
            // Applied only while the same account and sync generation are still current.
            applyForCurrentAccountSession(userId, generation) {
                RunRemoteOnlySyncAction(this, userId)()
            }
        }
        mutateAccountSyncState { current ->
            recordAccountSyncOutcome(
                current,
                outcome,
                summary,
                state.conflictCount,
            )
        }
        message.value = summary
    }

    /**
     * Records a Failed outcome; posting it as the global message is optional.
     */
    internal fun failAccountSync(failureMessage: String, emitGlobalMessage: Boolean = true) {
        mutateAccountSyncState { current ->
            recordAccountSyncOutcome(current, AccountSyncOutcome.Failed, failureMessage)
        }
        if (emitGlobalMessage) message.value = failureMessage
    }

    /**
     * A compare-and-set loop, so transform may run more than once under contention and must not
     * have side effects. An unchanged result is not written.
     */
    private fun mutateAccountSyncState(
        transform: (AccountSyncUiState) -> AccountSyncUiState,
    ) {
        while (true) {
            val current = accountSyncState.value
            val next = transform(current)
            if (next == current || accountSyncState.compareAndSet(current, next)) return
        }
    }

    /**
     * Returns false when beginAccountSyncOperation returns null, meaning an operation is already
     * running. The loop retries only when another writer changed the state in between.
     */
    private fun claimAccountSyncOperation(): Boolean {
        while (true) {
            val current = accountSyncState.value
            val running = beginAccountSyncOperation(current) ?: return false
            if (accountSyncState.compareAndSet(current, running)) return true
        }
    }

    /**
     * Releases the sync slot taken by claimAccountSyncOperation.
     */
    internal fun completeAccountSyncOperation() {
        mutateAccountSyncState { current -> com.belretix.selfmediastats.ui.completeAccountSyncOperation(current) }
    }

    private fun launchAccountSync(
        fallbackMessage: String,
        emitGlobalMessage: Boolean = true,
        operation: suspend (Long) -> Unit,
    ) {
        // The generation is captured before launch. A later run or a logout increments it, and
        // this job's guarded writes then stop matching.
        accountSyncGeneration += 1
        val generation = accountSyncGeneration
        accountSyncJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            runAccountSyncJob(operation, generation, fallbackMessage, emitGlobalMessage)
        }
        // The job is stored before it starts running.
        accountSyncJob?.start()
    }

    /**
     * Refuses to run in a cancelled coroutine, then delegates. With a generation, it hands
     * applyAccountSyncOperationResult the user, a reader of the stored session's user id and a
     * reader of the live accountSyncGeneration; without one, applyAccountSyncResult gets only the
     * user check. The apply block's result is returned.
     */
    private suspend fun <T> applyForCurrentAccountSession(
        userId: String,
        generation: Long? = null,
        apply: suspend () -> T,
    ): T {
        coroutineContext.ensureActive()
        val guardedApply: suspend () -> T = { apply() }
        val readUserId: suspend () -> String? = { sessionStore.readSession()?.userId }
        return if (generation == null) {
            applyAccountSyncResult(
                userId,
                readUserId,
                guardedApply,
            )
        } else {
            applyAccountSyncOperationResult(
                userId,
                readUserId,
                generation,
                { accountSyncGeneration },
                guardedApply,
            )
        }
    }

    private suspend fun requireCurrentAccountSession(userId: String, generation: Long? = null) {
        // The empty block makes this a pure check: only the guard's own outcome matters.
        applyForCurrentAccountSession(
            userId = userId,
            generation = generation,
            apply = {},
        )
    }

    fun acknowledgeBadgeAcquisition() {
        // Drops the head item, which is the acquisition that was on screen.
        mutableBadgeAcquisitionQueue.update(::dismissCreativeBadgeAcquisition)
    }

    /**
     * Works from the state captured before the check-in. The scope must be ready and current
     * before the date is stored, and current again before the acquisition is queued; after a
     * switch the date stays stored but nothing is queued.
     */
    private suspend fun enqueueCheckInBadgeAcquisition(
        stateBeforeCheckIn: SelfMediaUiState,
        result: PointsActionResult,
        userId: String
    ) {
        val ledgerId = stateBeforeCheckIn.ledgerSession.currentLedgerId ?: return
        val scope = creativeBadgeStorageScope(userId, ledgerId)
        if (!isCreativeBadgeSnapshotReady(stateBeforeCheckIn, scope.key)) return
        if (!isCurrentCreativeBadgeScope(userId, ledgerId, scope.key)) return

        val presentation = buildCreativeBadgePresentation(stateBeforeCheckIn)
        // A null acquisition ends the method without storing anything. Badges already in
        // badgeEarnedDates are passed as already earned.
        val acquisition = creativeBadgeAcquisitionForCheckInResult(
            result = result,
            presentation = presentation,
            alreadyEarnedIds = stateBeforeCheckIn.badgeEarnedDates.keys,
            fallbackDate = LocalDate.now()
        ) ?: return

        // requireNotNull: an acquisition from a check-in must carry its earned date.
        preferences.recordBadgeEarnedDates(
            scopeKey = scope.key,
            earnedDates = mapOf(acquisition.badge.id to requireNotNull(acquisition.badge.earnedOn))
        )
        if (!isCurrentCreativeBadgeScope(userId, ledgerId, scope.key)) return
        mutableBadgeAcquisitionQueue.update { current ->
            enqueueCreativeBadgeAcquisitions(current, listOf(acquisition))
        }
    }

    /**
     * True only when the active user, the current ledger's id and owner, and the earned-date scope
     * key in uiState all match. In local mode userId is null, which matches a ledger whose
     * ownerUserId is null.
     */
    internal fun isCurrentCreativeBadgeScope(
        userId: String?,
        ledgerId: String,
        scopeKey: String
    ): Boolean {
        val currentLedger = ledgerSession.value.currentLedger ?: return false
        return activeAccountSession.value?.userId == userId &&
            currentLedger.id == ledgerId &&
            currentLedger.ownerUserId == userId &&
            uiState.value.badgeEarnedDateScopeKey == scopeKey
    }

    /**
     * The same check, starting from a given state's current ledger. It fails early when that
     * ledger's owner is not userId.
     */
    internal fun isCurrentCreativeBadgeScope(
        userId: String?,
        scopeKey: String,
        sourceState: SelfMediaUiState
    ): Boolean {
        val currentLedger = sourceState.ledgerSession.currentLedger ?: return false
        if (currentLedger.ownerUserId != userId) return false
        return isCurrentCreativeBadgeScope(
            userId = userId,
            ledgerId = currentLedger.id,
            scopeKey = scopeKey
        )
    }

    // Returns null when the scope is not ready or no longer current, or when loading fails.
    internal suspend fun captureCreativeBadgeMutationSnapshot(
        ledgerId: String
    ): CreativeBadgeMutationSnapshot? {
        return runCatching {
            val userId = activeAccountSession.value?.userId
            val scope = creativeBadgeStorageScope(userId, ledgerId)
            val current = uiState.value
            if (!isCreativeBadgeSnapshotReady(current, scope.key)) return@runCatching null
            val currentLedger = current.ledgerSession.currentLedger ?: return@runCatching null
            if (currentLedger.ownerUserId != userId) return@runCatching null
            if (!isCurrentCreativeBadgeScope(userId, ledgerId, scope.key)) return@runCatching null

            // Projects, receipts and creators are read from the repositories rather than taken
            // from uiState, so the snapshot reflects the stored data at this moment.
            val projects = projectRepository.observeProjects(ledgerId).first()
            val receipts = projectRepository.receiptsForLedger(ledgerId).first()
            val creators = projectRepository.creatorAccounts(ledgerId).first()
            val badgeEarnedDates = preferences
                .badgeEarnedDates(
                    scope.key,
                    includeLegacyEntries = scope.includeLegacyEntries
                )
                .first()
            // Checked again after the reads, since the scope may have moved while they ran.
            if (!isCurrentCreativeBadgeScope(userId, ledgerId, scope.key)) return@runCatching null

            // The before-state is uiState with the freshly read business data and earned dates
            // substituted.
            val beforeState = current.copy(
                business = current.business.copy(
                    ledgerId = ledgerId,
                    projects = projects,
                    receipts = receipts
                ),
                allDeals = projects,
                creatorAccounts = creators,
                badgeEarnedDates = badgeEarnedDates,
                badgeEarnedDateScopeKey = scope.key
            )
            CreativeBadgeMutationSnapshot(
                userId = userId,
                ledgerId = ledgerId,
                scope = scope,
                state = beforeState,
                presentation = buildCreativeBadgePresentation(beforeState)
            )
        }.getOrElse { error ->
            if (error is CancellationException) throw error
            // Any failure other than cancellation, which is rethrown just above, yields null, and
            // the mutation is then not tracked.
            null
        }
    }

    // Persists newly earned badge dates and queues the eligible acquisitions caused by a mutation.
    private suspend fun trackCreativeBadgeMutation(
        before: CreativeBadgeMutationSnapshot?,
        eligibleBadgeIds: Set<String>,
        buildAfterState: suspend (SelfMediaUiState) -> SelfMediaUiState
    ) {
        val snapshot = before ?: return
        // Failures other than cancellation are swallowed, so badge tracking does not throw into
        // its caller. A return inside this inline block leaves the whole method.
        runCatching {
            if (!isCurrentCreativeBadgeScope(snapshot.userId, snapshot.ledgerId, snapshot.scope.key)) {
                return
            }
            val afterState = buildAfterState(snapshot.state)
            // The snapshot's earned dates are kept, so the before and after presentations differ
            // only by the data change.
            val afterReadyState = afterState.copy(
                badgeEarnedDates = snapshot.state.badgeEarnedDates,
                badgeEarnedDateScopeKey = snapshot.scope.key
            )
            val presentation = buildCreativeBadgePresentation(afterReadyState)
            // The inner call takes the before presentation with no earlier ids, and its
            // unlockedIds become the baseline for the after presentation. A badge unlocked only
            // after the mutation can therefore show up among the acquisitions.
            val acquisitionUpdate = advanceCreativeBadgeAcquisitions(
                previousUnlockedIds = advanceCreativeBadgeAcquisitions(
                    previousUnlockedIds = null,
                    presentation = snapshot.presentation
                ).unlockedIds,
                presentation = presentation
            )
            // Only badges that this kind of mutation may grant are queued.
            val emittedAcquisitions =
                acquisitionUpdate.acquisitions.filter { it.badge.id in eligibleBadgeIds }

            // Dates already stored for the scope are not written again.
            val newEarnedDates = acquisitionUpdate.earnedDatesToPersist.filterKeys { badgeId ->
                badgeId !in snapshot.state.badgeEarnedDates
            }
            if (newEarnedDates.isNotEmpty()) {
                preferences.recordBadgeEarnedDates(
                    scopeKey = snapshot.scope.key,
                    earnedDates = newEarnedDates
                )
            }
            // Stored dates remain even when the scope has moved; only the queueing is skipped.
            if (!isCurrentCreativeBadgeScope(snapshot.userId, snapshot.ledgerId, snapshot.scope.key)) {
                return
            }
            if (emittedAcquisitions.isNotEmpty()) {
                mutableBadgeAcquisitionQueue.update { current ->
                    enqueueCreativeBadgeAcquisitions(current, emittedAcquisitions)
                }
            }
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }
    }

    internal suspend fun trackProjectBadgeMutation(before: CreativeBadgeMutationSnapshot?, projectUuid: String) {
        // The after-state re-reads the project. If it is missing, trashed or deleted it is dropped
        // from the list; otherwise it replaces the earlier copy.
        trackCreativeBadgeMutation(before, PROJECT_BADGE_IDS) { state ->
            val project = projectRepository.observeProjectWithReceipts(requireNotNull(before).ledgerId, projectUuid)
                .first()?.project
            val projects = state.allDeals.filterNot { it.projectUuid == projectUuid }
                .let { currentProjects -> if (project == null || project.trashedAt != null || project.deletedAt != null) currentProjects else currentProjects + project }
            state.copy(
                business = state.business.copy(projects = projects),
                allDeals = projects,
            )
        }
    }

    internal suspend fun trackReceiptBadgeMutation(before: CreativeBadgeMutationSnapshot?, receipt: Receipt) {
        // The receipt is re-read from its project. A missing or deleted receipt is removed;
        // otherwise it replaces the earlier copy.
        trackCreativeBadgeMutation(before, RECEIPT_BADGE_IDS) { state ->
            val ledgerReceipt = projectRepository.observeProjectWithReceipts(requireNotNull(before).ledgerId, receipt.projectUuid)
                .first()
                ?.receipts
                ?.firstOrNull { it.id == receipt.id }
            state.copy(
                business = state.business.copy(receipts = state.business.receipts.filterNot { it.id == receipt.id }
                    .let { currentReceipts -> if (ledgerReceipt == null || ledgerReceipt.deletedAt != null) currentReceipts else currentReceipts + ledgerReceipt }),
            )
        }
    }

    internal suspend fun trackImportBadgeMutation(
        before: CreativeBadgeMutationSnapshot?,
        importedProjects: List<Deal>,
        importedReceipts: List<Receipt>,
        replaceExisting: Boolean,
    ) {
        // Replace mode takes the imported lists as they are. Merge mode drops every project and
        // receipt whose id was imported, then adds back the imported ones that are not trashed or
        // deleted; importing a trashed version of an existing project, for example, removes it
        // from the after-state.
        trackCreativeBadgeMutation(before, PROJECT_BADGE_IDS + RECEIPT_BADGE_IDS) { state ->
            if (replaceExisting) {
                state.copy(
                    business = state.business.copy(
                        projects = importedProjects,
                        receipts = importedReceipts,
                    ),
                    allDeals = importedProjects,
                )
            } else {
                val currentProjects = state.allDeals
                val touchedProjectUuids = importedProjects.map { it.projectUuid }.toSet()
                val touchedReceiptIds = importedReceipts.map { it.id }.toSet()
                val updatedProjects = currentProjects.filterNot { it.projectUuid in touchedProjectUuids } +
                    importedProjects.filter { it.trashedAt == null }
                val updatedReceipts = state.business.receipts.filterNot { it.id in touchedReceiptIds } +
                    importedReceipts.filter { it.deletedAt == null }
                state.copy(
                    business = state.business.copy(projects = updatedProjects, receipts = updatedReceipts),
                    allDeals = updatedProjects,
                )
            }
        }
    }

    /**
     * Saves the nickname for the account of the current work, then posts a success or failure
     * message. The failure message is posted only while the work is still current.
     */
    fun setAccountDisplayName(name: String) {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val repository = accountCloudRepository() ?: return@launchAccountScopedWork
            try {
                repository.saveNickname(work.identity.userId, name)
                requireCurrentAccountScope(work)
                message.value = "\u6635\u79f0\u5df2\u540c\u6b65\u5230\u5f53\u524d\u8d26\u53f7"
            } catch (error: CancellationException) {
                throw error
            } catch (e: Throwable) {
                if (isCurrentAccountScope(work)) {
                    message.value = e.toUserFacingMessage("\u6635\u79f0\u540c\u6b65\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
                }
            }
        }
    }

    /**
     * Returns a failure Result when no account work, session or repository exists; a stale scope
     * at the first check throws instead. Cancellation during the upload is rethrown. Any other
     * failure becomes an IllegalStateException carrying the user-facing text, which is also posted
     * while the work is current.
     */
    suspend fun uploadPreparedAccountAvatar(avatar: ImportedAvatar): Result<Unit> {
        // 没有当前账号任务时直接返回失败。
        val work = accountScopedWorkRegistry.currentWork()
            ?: return Result.failure(IllegalStateException("请先登录账号后再更换头像"))
        requireCurrentAccountScope(work)
        val session = sessionStore.readSession()
            ?: return Result.failure(IllegalStateException("请先登录账号后再更换头像"))
        val accountRepository = accountCloudRepository()
            ?: return Result.failure(IllegalStateException("头像服务暂不可用，请稍后重试"))
        return runCatching {
            accountRepository.uploadAvatar(session.userId, avatar)
            requireCurrentAccountScope(work)
        }.onSuccess {
            message.value = "头像已同步到当前账号"
        }.map {
            Unit
        }.onFailure { error ->
            if (error is CancellationException) throw error
        }.recoverCatching { error ->
            val detail = error.message.orEmpty()
            // An error message containing PROFILE_VERSION_CONFLICT gets its own prompt to choose
            // the avatar again.
            val friendlyMessage = if (detail.contains("PROFILE_VERSION_CONFLICT")) {
                "账号资料已更新，请重新选择头像"
            } else {
                error.toUserFacingMessage("头像上传失败，请稍后重试")
            }
            if (isCurrentAccountScope(work)) {
                message.value = friendlyMessage
            }
            throw IllegalStateException(friendlyMessage, error)
        }
    }

    /**
     * Marks the message as read on the server for the current work's account. Failures are silent.
     */
    fun markPlatformMessageRead(messageId: String) {
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val accountRepository = accountCloudRepository() ?: return@launchAccountScopedWork
            // 标记已读失败时不提示，只有取消会继续抛出。
            runCatching {
                accountRepository.markMessageRead(work.identity.userId, messageId)
                requireCurrentAccountScope(work)
            }.onFailure { error ->
                if (error is CancellationException) throw error
            }
        }
    }

    /**
     * The preference setters below only write the stored value; the combined flows pick up the
     * change.
     */
    fun setReportAmountPreference(preference: ReportAmountPreference) {
        viewModelScope.launch { preferences.setReportAmountPreference(preference) }
    }

    fun setHomeTaskDisplayMode(mode: HomeTaskDisplayMode) {
        viewModelScope.launch { preferences.setHomeTaskDisplayMode(mode) }
    }

    fun setPrivacyModeEnabled(enabled: Boolean) {
        viewModelScope.launch { preferences.setPrivacyModeEnabled(enabled) }
    }

    fun setHiddenPrivacyAmountKeys(keys: Set<String>) {
        viewModelScope.launch { preferences.setHiddenPrivacyAmountKeys(keys) }
    }

    /**
     * Fetches the summary, then the ledger in pages of 100, checking the scope (when given) and
     * the stored session's user around each page. The collected entries are cached for the user
     * and returned in place of the summary's own ledger. Throws when there is no session.
     */
    private suspend fun loadAccountPoints(
        api: HttpCloudSyncApi,
        scoped: AccountScopedWork? = null,
    ): PointsSummary {
        scoped?.let { requireCurrentAccountScope(it) }
        val session = sessionStore.readSession() ?: error("请先登录账号")
        val summary = api.pointsSummary()
        scoped?.let { requireCurrentAccountScope(it) }
        // Entries repeated across pages are kept once, by id. A user switch between pages aborts
        // the load instead of mixing two accounts' entries.
        val ledger = buildList {
            var cursor: String? = null
            var pages = 0
            // Page through the ledger, at most 50 pages of 100 entries each.
            do {
                scoped?.let { requireCurrentAccountScope(it) }
                val page = api.pointsLedger(cursor = cursor, limit = 100)
                scoped?.let { requireCurrentAccountScope(it) }
                requireCurrentAccountSession(session.userId)
                addAll(page.items)
                cursor = page.nextCursor
                pages += 1
            } while (cursor != null && pages < 50)
            requireCurrentAccountSession(session.userId)
        }.distinctBy { it.id }
        scoped?.let { requireCurrentAccountScope(it) }
        accountCloudCache.savePointsLedger(session.userId, ledger)
        scoped?.let { requireCurrentAccountScope(it) }
        return summary.copy(ledger = ledger)
    }

    // Submits the daily check-in inside the current account scope and updates the points center.
    fun checkInForPoints(
        onSuccess: ((PointsActionResult, PointsSummary) -> Unit)? = null
    ) {
        // A submission in progress blocks a second one.
        if (mutablePointsCenterState.value.isSubmitting) return
        // Captured before the check-in, so badge detection and the fallback summary both start
        // from the values before it.
        val stateSnapshot = uiState.value
        mutablePointsCenterState.value = beginPointsSubmission(mutablePointsCenterState.value)
        val submittedWork = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val currentSession = checkNotNull(sessionStore.readSession()) {
                    "请先登录账号"
                }.also { session ->
                    check(session.userId == work.identity.userId) { "登录已过期" }
                }
                val api = checkNotNull(HttpCloudSyncApi.from(appContext, sessionStore)) {
                    "积分服务暂不可用"
                }
                val result = api.checkIn()
                requireCurrentAccountScope(work)
                // A "duplicate" status means today's check-in already exists, so no badge is
                // considered.
                if (result.status != "duplicate") {
                    enqueueCheckInBadgeAcquisition(stateSnapshot, result, currentSession.userId)
                }
                requireCurrentAccountScope(work)
                // A failed reload becomes null and takes the fallback branch below; cancellation
                // still propagates.
                val summary = try {
                    loadAccountPoints(api, work)
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Throwable) {
                    null
                }
                if (summary != null) {
                    requireCurrentAccountScope(work)
                    mutablePointsCenterState.value = pointsActionCompleted(
                        state = mutablePointsCenterState.value,
                        summary = summary,
                        message = if (result.status == "duplicate") {
                            "今天已经打卡过了"
                        } else {
                            "打卡成功，获得 ${result.pointsAwarded} 积分"
                        }
                    )
                    requireCurrentAccountScope(work)
                    reconcileRemindersInternal()
                    requireCurrentAccountScope(work)
                    onSuccess?.invoke(result, summary)
                } else {
                    // Points could not be reloaded: show a summary derived from the check-in result.
                    requireCurrentAccountScope(work)
                    val optimisticSummary = pointsSummaryAfterSuccessfulCheckIn(
                        current = stateSnapshot.pointsSummary,
                        result = result
                    )
                    mutablePointsCenterState.value = pointsActionCompleted(
                        state = mutablePointsCenterState.value,
                        summary = optimisticSummary,
                        message = if (result.status == "duplicate") {
                            "今天已经打卡过了，积分明细暂未刷新"
                        } else {
                            "打卡成功，积分明细暂未刷新，请稍后重试"
                        }
                    )
                    reconcileRemindersInternal()
                    onSuccess?.invoke(result, optimisticSummary)
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutablePointsCenterState.value = pointsActionFailed(
                        mutablePointsCenterState.value,
                        cause.toUserFacingMessage("签到失败，请稍后重试")
                    )
                }
            }
        }
        // No account work could start, so the submission flag set above is undone by resetting the
        // whole points state.
        if (submittedWork == null) {
            mutablePointsCenterState.value = PointsCenterUiState()
        }
    }

    /**
     * Reloads the points summary for the current account. The summary from the UI state
     * is kept when no session or points service is available.
     */
    fun refreshPointsCenter() {
        if (mutablePointsCenterState.value.isLoading) return
        mutablePointsCenterState.value = beginPointsLoad(mutablePointsCenterState.value)
        val started = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                // A missing session, or a session for another user, fails with a message instead
                // of loading.
                val session = checkNotNull(sessionStore.readSession()) { "请先登录账号" }
                check(session.userId == work.identity.userId) { "登录已过期" }
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                // Without a session or an API, the summary already in uiState is published again
                // as loaded.
                val summary = if (sessionStore.readSession() == null || api == null) {
                    uiState.value.pointsSummary
                } else {
                    loadAccountPoints(api, work)
                }
                requireCurrentAccountScope(work)
                mutablePointsCenterState.value = pointsLoaded(mutablePointsCenterState.value, summary)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutablePointsCenterState.value = pointsActionFailed(
                        mutablePointsCenterState.value,
                        throwable.toUserFacingMessage("积分信息加载失败，请稍后重试"),
                    )
                }
            }
        }
        if (started == null) mutablePointsCenterState.value = PointsCenterUiState()
    }

    /**
     * Claims a supported points task for the current account and then reloads the
     * points summary. Unsupported task codes fail without a request.
     */
    fun claimPointsTask(code: String) {
        if (mutablePointsCenterState.value.isSubmitting) return
        if (code !in POINTS_CENTER_SUPPORTED_TASK_CODES) {
            mutablePointsCenterState.value = pointsActionFailed(
                mutablePointsCenterState.value,
                "该积分任务已下线",
            )
            return
        }
        mutablePointsCenterState.value = beginPointsSubmission(mutablePointsCenterState.value)
        val started = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val session = checkNotNull(sessionStore.readSession()) { "请先登录账号" }
                check(session.userId == work.identity.userId) { "登录已过期" }
                val api = checkNotNull(HttpCloudSyncApi.from(appContext, sessionStore)) { "积分服务暂不可用" }
                // A fresh idempotency key per call, so each tap is sent as a separate request.
                val result = api.claimPointsTask(code, UUID.randomUUID().toString())
                requireCurrentAccountScope(work)
                val summary = loadAccountPoints(api, work)
                requireCurrentAccountScope(work)
                mutablePointsCenterState.value = pointsActionCompleted(
                    mutablePointsCenterState.value,
                    summary,
                    when {
                        // Zero or fewer points awarded is reported as a task that was already
                        // claimed.
                        result.pointsAwarded > 0 -> "领取成功，获得 ${result.pointsAwarded} 积分"
                        else -> "该任务已经领取"
                    },
                )
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutablePointsCenterState.value = pointsActionFailed(
                        mutablePointsCenterState.value,
                        throwable.toUserFacingMessage("积分领取失败，请稍后重试"),
                    )
                }
            }
        }
        if (started == null) mutablePointsCenterState.value = PointsCenterUiState()
    }

    /**
     * Rejects unsupported product ids without a request. Otherwise it redeems with a fresh
     * idempotency key, then completes with the reloaded summary and the points spent, as reported
     * on the receipt.
     */
    fun redeemPointsProduct(productId: String) {
        if (mutablePointsCenterState.value.isSubmitting) {
            return
        }
        if (productId !in POINTS_CENTER_SUPPORTED_PRODUCT_IDS) {
            mutablePointsCenterState.value = pointsActionFailed(
                state = mutablePointsCenterState.value,
                message = "该积分商品已下线",
            )
            return
        }
        mutablePointsCenterState.value = beginPointsSubmission(mutablePointsCenterState.value)
        launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("请先登录账号")
                val receipt = api.redeemPointsProduct(
                    productId = productId,
                    idempotencyKey = UUID.randomUUID().toString(),
                )
                requireCurrentAccountScope(work)
                val pointsSummary = loadAccountPoints(api, work)
                requireCurrentAccountScope(work)
                mutablePointsCenterState.value = pointsActionCompleted(
                    state = mutablePointsCenterState.value,
                    summary = pointsSummary,
                    message = "兑换成功，已扣除 ${receipt.pointsSpent} 积分",
                )
                // The points state is completed first. The membership reload then runs as its own
                // account work.
                if (productId == "pro_30d") {
                    refreshMembershipCenter()
                }
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutablePointsCenterState.value = pointsActionFailed(
                        state = mutablePointsCenterState.value,
                        message = throwable.toUserFacingMessage("积分兑换失败，请稍后重试"),
                    )
                }
            }
        } ?: run {
            mutablePointsCenterState.value = PointsCenterUiState()
        }
    }

    /**
     * Updates the draft from new input. redemptionInputChanged returns the same instance when the
     * input does not change the state, and then nothing is cancelled.
     */
    fun updateMembershipRedemptionCode(input: String) {
        val current = mutableMembershipCodeRedemptionState.value
        val next = com.belretix.selfmediastats.membership.redemptionInputChanged(
            state = current,
            input = input,
        )
        if (next === current) {
            return
        }
        // Cancel any in-flight submit before publishing the changed input.
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value = next
    }

    /**
     * Submits the current draft once canSubmit allows it. The redemption state is set to failed if
     * no work starts, if the request fails, or if the scope is still current when an error
     * arrives.
     */
    fun redeemMembershipCode() {
        val draft = mutableMembershipCodeRedemptionState.value
        if (!draft.canSubmit) return
        // A retry of the same draft reuses its pending key, so a repeated submission can be
        // recognised.
        val key = draft.pendingIdempotencyKey ?: UUID.randomUUID().toString()
        val nextState = beginRedemptionSubmission(draft, key)
        // Getting the same instance back means the draft could not move to submitting.
        if (nextState === draft) return
        mutableMembershipCodeRedemptionState.value = nextState
        val code = requireNotNull(nextState.pendingCanonicalCode)
        val safeKey = requireNotNull(nextState.pendingIdempotencyKey)
        membershipCodeRedemptionJob = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val result = api.redeemProWithCode(code, safeKey)
                requireCurrentAccountScope(work)
                // The redemption counts as done once this is written. The later steps only update
                // the membership state and the ledger limit.
                mutableMembershipCodeRedemptionState.value =
                    redemptionSucceeded(mutableMembershipCodeRedemptionState.value, result)
                // The follow-up refreshes fail on their own without failing the redemption.
                try {
                    requireCurrentAccountScope(work)
                    val entitlement = api.entitlement()
                    requireCurrentAccountScope(work)
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                        isEntitlementResolved = true,
                        entitlement = entitlement,
                        entitlementErrorMessage = null
                    )
                    // The ledger limit follows the new entitlement.
                    ledgerLimit.value = entitlement.ledgerLimit
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (throwable: Throwable) {
                    if (isCurrentAccountScope(work)) {
                        mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                            entitlementErrorMessage = "会员身份暂不可用"
                        )
                    }
                }
                try {
                    requireCurrentAccountScope(work)
                    val page = api.membershipRecords()
                    requireCurrentAccountScope(work)
                    mutableMembershipCenterState.value = membershipRecordsLoaded(
                        state = mutableMembershipCenterState.value,
                        page = page,
                        append = false
                    )
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (throwable: Throwable) {
                    if (isCurrentAccountScope(work)) {
                        mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                            recordsErrorMessage = "订阅与支付记录暂不可用"
                        )
                    }
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCodeRedemptionState.value =
                        redemptionFailed(
                            mutableMembershipCodeRedemptionState.value,
                            businessCode = throwable.cloudSyncBusinessCode(),
                            retryAfterSeconds = throwable.cloudSyncRetryAfterSeconds()
                        )
                }
            }
        }
        // No work could start, so the redemption is marked failed with no business code and no
        // retry delay.
        if (membershipCodeRedemptionJob == null) {
            mutableMembershipCodeRedemptionState.value =
                redemptionFailed(
                    mutableMembershipCodeRedemptionState.value,
                    businessCode = null,
                    retryAfterSeconds = null
                )
        }
    }

    fun tickMembershipRedemptionCountdown() {
        // Advances the retry countdown kept in the redemption state.
        mutableMembershipCodeRedemptionState.value =
            redemptionCountdownTicked(mutableMembershipCodeRedemptionState.value)
    }

    /**
     * Cancels any running submission before clearing the draft.
     */
    fun clearMembershipRedemptionDraft() {
        membershipCodeRedemptionJob?.cancel()
        membershipCodeRedemptionJob = null
        mutableMembershipCodeRedemptionState.value =
            clearRedemptionDraft(mutableMembershipCodeRedemptionState.value)
    }

    /**
     * Reloads the catalog, entitlement, new-user offer, subscription and records. Only one load
     * runs at a time.
     */
    fun refreshMembershipCenter() {
        if (mutableMembershipCenterState.value.isLoading) return
        mutableMembershipCenterState.value = beginMembershipLoad(mutableMembershipCenterState.value)
        val started = launchAccountScopedWork { work ->
            // Loads one section; its failure becomes a failed Result instead of aborting the whole refresh.
            suspend fun <T> capture(block: suspend () -> T): Result<T> =
                try {
                    requireCurrentAccountScope(work)
                    val value = block()
                    requireCurrentAccountScope(work)
                    Result.success(value)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    Result.failure(error)
                }

            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                // The sections are fetched one after another. Each capture checks the scope around
                // its call, so a cancellation from that check stops the rest.
                val catalogResult = capture { api.catalog() }
                val entitlementResult = capture { api.entitlement() }
                val newUserOfferResult = capture { api.newUserProOffer() }
                val subscriptionResult = capture { api.subscription() }
                val recordsResult = capture { api.membershipRecords() }
                requireCurrentAccountScope(work)
                // membershipSectionsLoaded receives each section's success or failure separately.
                mutableMembershipCenterState.value = membershipSectionsLoaded(
                    mutableMembershipCenterState.value,
                    catalogResult,
                    entitlementResult,
                    newUserOfferResult,
                    subscriptionResult,
                    recordsResult
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = membershipLoadFailed(
                        mutableMembershipCenterState.value,
                        error.toUserFacingMessage("会员信息加载失败，请稍后重试")
                    )
                }
            }
        }
        // No account work could start, so the load is failed with a sign-in prompt.
        if (started == null) {
            mutableMembershipCenterState.value =
                membershipLoadFailed(mutableMembershipCenterState.value, "请先登录账号")
        }
    }

    fun loadMoreMembershipRecords() {
        // No cursor means there are no more records to load.
        val cursor = mutableMembershipCenterState.value.recordsNextCursor ?: return
        if (mutableMembershipCenterState.value.isLoadingMoreRecords) return
        mutableMembershipCenterState.value = beginMembershipRecordsLoad(mutableMembershipCenterState.value)
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val page = api.membershipRecords(cursor)
                requireCurrentAccountScope(work)
                // true appends the page to the records already shown.
                mutableMembershipCenterState.value =
                    membershipRecordsLoaded(mutableMembershipCenterState.value, page, true)
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = membershipRecordsLoadFailed(
                        mutableMembershipCenterState.value,
                        error.toUserFacingMessage("会员记录加载失败，请稍后重试"),
                    )
                }
            }
        }
        // No work could be started for the current account: reset the membership center.
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    fun selectMembershipProduct(productId: MembershipProductId) {
        mutableMembershipCenterState.value =
            com.belretix.selfmediastats.membership.selectMembershipProduct(mutableMembershipCenterState.value, productId)
    }

    /**
     * Needs a selected product and no submission in progress. Each order gets a fresh idempotency
     * key.
     */
    fun createMembershipOrder(provider: PaymentProviderId) {
        val productId = mutableMembershipCenterState.value.selectedProduct?.id ?: return
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val order = api.createOrder(productId, provider, UUID.randomUUID().toString())
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value =
                    membershipOrderReceived(mutableMembershipCenterState.value, order)
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                // Any failure other than FOUNDER_SLOTS_FULL is shown as an order error.
                // FOUNDER_SLOTS_FULL switches to the founder-unavailable state instead.
                if (error.cloudSyncBusinessCode() != "FOUNDER_SLOTS_FULL") {
                    if (isCurrentAccountScope(work)) {
                        mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                            error.toUserFacingMessage("订单创建失败，请稍后重试"),
                        )
                    }
                    return@launchAccountScopedWork
                }
                if (!isCurrentAccountScope(work)) return@launchAccountScopedWork
                // Founder slots are gone: refresh the catalog, falling back to the one already shown.
                val latestCatalog = runCatching {
                    requireCurrentAccountScope(work)
                    // Any failure here, including a missing API, falls back to the catalog already
                    // shown.
                    HttpCloudSyncApi.from(appContext, sessionStore)?.catalog()
                }.getOrNull() ?: mutableMembershipCenterState.value.catalog
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value = founderMembershipUnavailable(
                    mutableMembershipCenterState.value,
                    latestCatalog,
                )
            }
        }
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    /**
     * Canceled stops polling and asks the server to cancel the order. Submitted starts polling for
     * the current order, or times out at once when there is none. Failed only updates the state.
     */
    fun onAlipayPaymentResult(result: Map<String, String>) {
        val outcome = parseAlipaySdkResult(result)
        val orderId = mutableMembershipCenterState.value.currentOrder?.id
        if (outcome == AlipaySdkOutcome.Canceled) {
            membershipPaymentPollingJob?.cancel()
            membershipPaymentPollingJob = null
        }
        mutableMembershipCenterState.value = alipaySdkResultReceived(
            state = mutableMembershipCenterState.value,
            outcome = outcome,
        )
        when (outcome) {
            AlipaySdkOutcome.Submitted ->
                orderId?.let { startMembershipPaymentConfirmation(it) }
                    ?: run {
                        mutableMembershipCenterState.value =
                            mutableMembershipCenterState.value.membershipPaymentConfirmationTimedOut()
                    }
            AlipaySdkOutcome.Canceled -> orderId?.let { orderIdToCancel ->
                launchAccountScopedWork { scope ->
                    // Best-effort cancellation on the server; failures are ignored.
                    runCatching {
                        requireCurrentAccountScope(scope)
                        val api = HttpCloudSyncApi.from(appContext, sessionStore)
                        if (api != null) {
                            api.cancelOrder(orderIdToCancel)
                        }
                        requireCurrentAccountScope(scope)
                    }
                }
            }
            is AlipaySdkOutcome.Failed -> Unit
        }
    }

    /**
     * Needs a current order id. The state is moved back to submitted before polling restarts.
     */
    fun retryMembershipPaymentConfirmation() {
        val orderId = mutableMembershipCenterState.value.currentOrder?.id ?: return
        mutableMembershipCenterState.value = alipaySdkResultReceived(
            state = mutableMembershipCenterState.value,
            outcome = AlipaySdkOutcome.Submitted,
        )
        startMembershipPaymentConfirmation(orderId)
    }

    // Polls the order status every two seconds, up to 30 times; once the order is paid the
    // entitlement is reloaded to update the ledger limit.
    private fun startMembershipPaymentConfirmation(orderId: String) {
        // At most one poller: the previous one is cancelled first.
        membershipPaymentPollingJob?.cancel()
        membershipPaymentPollingJob = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                repeat(30) {
                    // The wait comes before each poll, so a run where all 30 polls happen takes at
                    // least 60 seconds.
                    delay(2_000)
                    requireCurrentAccountScope(work)
                    // A failed status request only skips this attempt.
                    val order = try {
                        api.order(orderId)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        return@repeat
                    }
                    requireCurrentAccountScope(work)
                    mutableMembershipCenterState.value =
                        mutableMembershipCenterState.value.membershipOrderPolled(order)
                    // A founder-slot error during payment refreshes the catalog and shows the
                    // unavailable state, with the server's message or a default one.
                    if (order.errorCode == "FOUNDER_SLOTS_FULL") {
                        requireCurrentAccountScope(work)
                        val latestCatalog = runCatching { api.catalog() }
                            .getOrElse { mutableMembershipCenterState.value.catalog }
                        requireCurrentAccountScope(work)
                        mutableMembershipCenterState.value =
                            founderMembershipUnavailable(
                                mutableMembershipCenterState.value,
                                latestCatalog,
                                order.message ?: "创始名额已满，可选择 ¥88 普通年卡"
                            )
                    }
                    // Any non-pending status ends polling. Only Paid refreshes the entitlement.
                    if (order.status != MembershipOrderStatus.Pending) {
                        if (order.status == MembershipOrderStatus.Paid) {
                            requireCurrentAccountScope(work)
                            // A failed entitlement fetch ends polling without changing the ledger
                            // limit.
                            val entitlement = runCatching { api.entitlement() }
                                .getOrNull() ?: return@launchAccountScopedWork
                            requireCurrentAccountScope(work)
                            ledgerLimit.value = entitlement.ledgerLimit
                        }
                        return@launchAccountScopedWork
                    }
                }
                // Reached when all 30 polls returned pending or failed; this is shown as a
                // confirmation timeout.
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value =
                    mutableMembershipCenterState.value.membershipPaymentConfirmationTimedOut()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // An unexpected failure is also shown as a timeout, if the work is still current.
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value =
                        mutableMembershipCenterState.value.membershipPaymentConfirmationTimedOut()
                }
            }
        }
    }

    /**
     * Stops polling before the result is cleared, so a late poll cannot bring the result back.
     */
    fun clearMembershipPaymentResult() {
        membershipPaymentPollingJob?.cancel()
        membershipPaymentPollingJob = null
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.clearMembershipPaymentResult()
    }

    /**
     * Cancels the current order on the server and shows the returned order. Orders without an id
     * are left alone.
     */
    fun cancelMembershipOrder() {
        val currentOrder = mutableMembershipCenterState.value.currentOrder ?: return
        val orderId = currentOrder.id ?: return
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val cancelled = api.cancelOrder(orderId)
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value = membershipOrderReceived(mutableMembershipCenterState.value, cancelled)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                        error.toUserFacingMessage("订单取消失败，请稍后重试"),
                    )
                }
            }
        }
        // No account-scoped work could be started: reset the membership center state.
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    /**
     * Turns off auto-renewal. It is guarded by the same submitting flag as orders and point
     * redemptions.
     */
    fun cancelMembershipSubscription() {
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val subscription = api.cancelSubscription()
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value =
                    mutableMembershipCenterState.value.membershipSubscriptionUpdated(subscription)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                        error.toUserFacingMessage("自动续费关闭失败，请稍后重试"),
                    )
                }
            }
        }
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    /**
     * Redeems Pro with points using a fresh key, then reloads the membership center. That reload
     * returns at once if a load is already running.
     */
    fun redeemProWithPoints() {
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                val api = HttpCloudSyncApi.from(appContext, sessionStore)
                    ?: error("会员服务暂未配置")
                val idempotencyKey = UUID.randomUUID().toString()
                val redeemed = api.redeemProWithPoints(idempotencyKey)
                requireCurrentAccountScope(work)
                mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipPointsRedeemed(redeemed)
                refreshMembershipCenter()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                        error.toUserFacingMessage("积分兑换失败，请稍后重试"),
                    )
                }
            }
        }
        if (job == null) {
            mutableMembershipCenterState.value = MembershipCenterUiState()
        }
    }

    /**
     * Claims the offer, then reloads the entitlement and the records. State is written only after
     * all three calls succeed, so a failure changes nothing but the submission error.
     */
    fun claimNewUserPro() {
        if (mutableMembershipCenterState.value.isSubmitting) return
        mutableMembershipCenterState.value = mutableMembershipCenterState.value.beginMembershipSubmission()
        launchAccountScopedWork {
            try {
                requireCurrentAccountScope(it)
                val api = HttpCloudSyncApi.from(appContext, sessionStore) ?: error("会员服务暂未配置")
                val offer = api.claimNewUserPro()
                requireCurrentAccountScope(it)
                val entitlement = api.entitlement()
                requireCurrentAccountScope(it)
                val page = api.membershipRecords()
                requireCurrentAccountScope(it)
                mutableMembershipCenterState.value = newUserProClaimed(mutableMembershipCenterState.value, offer, entitlement)
                mutableMembershipCenterState.value = membershipRecordsLoaded(mutableMembershipCenterState.value, page, false)
                ledgerLimit.value = entitlement.ledgerLimit
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Only report the failure if the account has not changed meanwhile
                if (isCurrentAccountScope(it)) {
                    mutableMembershipCenterState.value = mutableMembershipCenterState.value.membershipSubmissionFailed(
                        e.toUserFacingMessage("新人 Pro 领取失败，请稍后重试")
                    )
                }
            }
        } ?: run { mutableMembershipCenterState.value = MembershipCenterUiState() }
    }

    fun clearMembershipMessage() {
        mutableMembershipCenterState.value = com.belretix.selfmediastats.membership.clearMembershipMessage(mutableMembershipCenterState.value)
    }

    /**
     * Runs only on a writable current ledger, which supplies the ledger id. A sync is scheduled
     * afterwards.
     */
    fun saveCreatorAccount(account: CreatorAccount) {
        viewModelScope.launch {
            requireWritableLedger(account.ledgerId) {
                projectRepository.saveCreatorAccount(it, account)
                scheduleCloudSync()
            }
        }
    }

    /**
     * The account is re-bound to the current ledger id before removal.
     */
    fun deleteCreatorAccount(account: CreatorAccount) {
        viewModelScope.launch {
            requireWritableLedger(account.ledgerId) {
                removeCreatorAccount(it, account.copy(ledgerId = it))
            }
        }
    }

    /**
     * Syncs, then refreshes the account's cloud data. Only the latest refresh of the current
     * account reports errors and clears the refreshing flag. Calls are ignored while a refresh is
     * running.
     */
    fun refreshHomeFromCloud() {
        if (homeRefreshing.value) return
        homeRefreshing.value = true
        val generation = ++homeRefreshGeneration
        val job = launchAccountScopedWork { work ->
            try {
                requireCurrentAccountScope(work)
                // The repository is built even when HttpCloudSyncApi.from returns null; its state
                // is checked after syncNow.
                val syncRepository = CloudSyncRepository(
                    dealRepository = repository,
                    sessionStore = sessionStore,
                    api = HttpCloudSyncApi.from(appContext, sessionStore),
                    database = AppDatabase.getInstance(appContext),
                )
                syncRepository.syncNow()
                requireCurrentAccountScope(work)
                // A failed sync is turned into an exception, so the catch below reports it.
                if (syncRepository.state.value.status == CloudSyncStatus.Failed) {
                    throw IllegalStateException(
                        syncRepository.state.value.message ?: "云同步失败",
                    )
                }
                refreshAccountCloud(work.identity.userId, work)
                requireCurrentAccountScope(work)
                message.value = "数据已刷新"
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                val error = throwable.toUserFacingMessage("操作失败，请稍后重试")
                if (isCurrentAccountScope(work) && generation == homeRefreshGeneration) {
                    // The session-expiry message is shown as it is; other errors get a
                    // refresh-failed prefix.
                    message.value = if (error == "登录已过期，请重新登录账号") error else "刷新失败：$error"
                }
            } finally {
                // Only the latest refresh of the current account may clear the refreshing state.
                if (isCurrentAccountScope(work) && generation == homeRefreshGeneration) {
                    homeRefreshing.value = false
                    homeRefreshJob = null
                }
            }
        }
        // No account work could start: the flag is cleared at once and no job is stored.
        if (job == null) {
            homeRefreshing.value = false
            return
        }
        homeRefreshJob = job
    }
    /**
     * The filter setters replace one field of the current filters; the deal list recomputes
     * through baseUiState.
     */
    fun setQuery(query: String) {
        filters.value = filters.value.copy(query = query)
    }
    fun toggleIncompleteOnly() {
        filters.value = filters.value.copy(showIncompleteOnly = !filters.value.showIncompleteOnly)
    }
    fun toggleUnsettledOnly() {
        filters.value = filters.value.copy(showUnsettledOnly = !filters.value.showUnsettledOnly)
    }
    fun toggleArchivedOnly() {
        filters.value = filters.value.copy(showArchivedOnly = !filters.value.showArchivedOnly)
    }
    fun setPlatform(platform: String?) {
        // Blank values become null, meaning no filter on that field.
        filters.value = filters.value.copy(platform = platform?.takeIf { it.isNotBlank() })
    }
    fun setSettlementMonth(month: String?) {
        filters.value = filters.value.copy(settlementMonth = month?.takeIf { it.isNotBlank() })
    }
    /**
     * Requires a resolved entitlement with exportHistory, and a current ledger. It exports the
     * current uiState's projects, receipts and categories under the ledger's template. The success
     * message follows only when no exception escaped.
     */
    fun exportWorkbook(contentResolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            val membership = mutableMembershipCenterState.value
            if (!membership.isEntitlementResolved) {
                message.value = "会员权益加载中，请稍后重试"
                return@launch
            }
            if (!membership.entitlement.exportHistory) {
                message.value = "升级 Creator Pro 解锁 Excel 历史导出"
                return@launch
            }
            val snapshot = uiState.value
            val ledger = snapshot.ledgerSession.currentLedger ?: run {
                message.value = "请先选择账本"
                return@launch
            }
            val ledgerId = ledger.id
            val template = LedgerTemplate.fromStorage(ledger.template)
            val rawProjects = snapshot.business.projects
            val receipts = snapshot.business.receipts
            val categories = snapshot.business.categories
            try {
                exporter.exportToUri(
                    contentResolver = contentResolver,
                    uri = uri,
                    ledgerId = ledgerId,
                    template = template,
                    projects = rawProjects,
                    receipts = receipts,
                    categories = categories,
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                message.value = error.toUserFacingMessage("导出失败，请稍后重试")
                return@launch
            }
            message.value = "已导出新版 Excel"
        }
    }

    /**
     * Writes an import template for the current ledger's template and categories.
     */
    fun exportTemplateWorkbook(contentResolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            val state = uiState.value
            val currentLedger = state.ledgerSession.currentLedger
            // With no ledger selected, a prompt is shown and the export does not run.
            if (currentLedger == null) {
                message.value = "请先选择账本"
                return@launch
            }
            try {
                templateExporter.exportToUri(
                    contentResolver,
                    uri,
                    currentLedger.id,
                    LedgerTemplate.fromStorage(currentLedger.template),
                    state.business.categories
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                message.value = error.toUserFacingMessage("导出失败，请稍后重试")
                return@launch
            }
            message.value = "已生成导入模板"
        }
    }

    /**
     * Every deal command below goes through requireWritableLedger, which passes the current ledger
     * id on to the action.
     */
    fun saveDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                SaveDealAction(this@SelfMediaStatsViewModel, deal)(ledgerId)
            }
        }
    }

    /**
     * Only archiving catches failures here, and it shows an archive-failed message.
     */
    fun archiveDeal(deal: Deal) {
        viewModelScope.launch {
            try {
                requireWritableLedger(deal.ledgerId) { ledgerId ->
                    ArchiveDealAction(this@SelfMediaStatsViewModel, deal)(ledgerId)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                message.value = "归档失败，请重试"
            }
        }
    }

    fun deleteDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                trashDeal(ledgerId, deal)
            }
        }
    }

    fun restoreDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                RestoreDealAction(this@SelfMediaStatsViewModel, deal)(ledgerId)
            }
        }
    }

    /**
     * Computes the restored deal at once and returns it for the UI, while persistence runs in the
     * background. An unchanged deal is returned as it is, and nothing is written.
     */
    fun restoreArchivedDealToStage(deal: Deal, targetStage: ProjectStage): Deal {
        val restored = deal.restoredToWorkflowStage(targetStage)
        if (restored == deal) return deal
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                restoreArchivedDealToStage(ledgerId, deal, targetStage, restored)
            }
        }
        return restored
    }

    /**
     * A new, unsaved deal for the current ledger. The filters carry no deal status, so
     * preserveStatusFromFilter (false at every call) leaves the draft's defaults as they are.
     */
    fun createDraftDeal(preserveStatusFromFilter: Boolean = false): Deal =
        Deal(ledgerId = ledgerSession.value.currentLedgerId.orEmpty())

    /**
     * The copied deal's content under the reference deal's identity: id, project uuid, ledger,
     * owner, stage, timestamps and sync fields stay those of the deal being edited.
     */
    fun prepareCopiedDealDraft(dealToCopy: Deal, referenceDeal: Deal): Deal =
        dealToCopy.copy(
            id = referenceDeal.id,
            projectUuid = referenceDeal.projectUuid,
            ledgerId = referenceDeal.ledgerId,
            ownerUserId = referenceDeal.ownerUserId,
            workflowStage = referenceDeal.workflowStage,
            archivedAt = referenceDeal.archivedAt,
            trashedAt = referenceDeal.trashedAt,
            deletedAt = referenceDeal.deletedAt,
            cloudId = referenceDeal.cloudId,
            syncStatus = referenceDeal.syncStatus,
            syncVersion = referenceDeal.syncVersion,
            lastSyncedAt = referenceDeal.lastSyncedAt,
            lastModifiedDeviceId = referenceDeal.lastModifiedDeviceId,
            createdAt = referenceDeal.createdAt,
            updatedAt = referenceDeal.updatedAt,
        )

    fun restoreCompletedDealToActive(deal: Deal): Deal {
        // Completed deals return to InProgress through the same path.
        return restoreArchivedDealToStage(deal, ProjectStage.InProgress)
    }

    /**
     * Deletes the project for good from the current ledger, then confirms.
     */
    fun permanentlyDeleteDeal(deal: Deal) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                projectRepository.deleteProjectPermanently(ledgerId, deal.projectUuid)
                message.value = "项目已删除"
            }
        }
    }

    /**
     * Empties the trash of the current ledger.
     */
    fun emptyTrash() {
        viewModelScope.launch {
            requireWritableLedger { ledgerId ->
                clearTrash(ledgerId)
            }
        }
    }

    fun archiveDealWithLinks(
        deal: Deal,
        publishUrl: String?,
    ) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                ArchiveDealWithLinksAction(deal, publishUrl, this@SelfMediaStatsViewModel)(ledgerId)
            }
        }
    }

    fun updatePublishLinks(
        deal: Deal,
        publishUrl: String?,
    ) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                PublishLinkSaver(publishUrl, deal, this@SelfMediaStatsViewModel)(ledgerId)
            }
        }
    }

    fun updateSettlementDate(
        deal: Deal,
        settlementDate: LocalDate,
    ) {
        viewModelScope.launch {
            requireWritableLedger(deal.ledgerId) { ledgerId ->
                SettlementDateSaver(this@SelfMediaStatsViewModel, deal, settlementDate)(ledgerId)
            }
        }
    }

    // Each reminder setting is saved first, then the scheduled reminders are brought in line with it.
    fun setDeadlineReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setDeadlineReminderEnabled(enabled)
            reconcileRemindersInternal()
        }
    }

    fun setDeadlineReminderLeadDays(days: Int) {
        viewModelScope.launch {
            preferences.setDeadlineReminderLeadDays(days)
            reconcileRemindersInternal()
        }
    }

    fun setDeadlineReminderTime(time: LocalTime) {
        viewModelScope.launch {
            preferences.setDeadlineReminderTime(time)
            reconcileRemindersInternal()
        }
    }

    fun setCheckInReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setCheckInReminderEnabled(enabled)
            reconcileRemindersInternal()
        }
    }

    fun setCheckInReminderTime(time: LocalTime) {
        viewModelScope.launch {
            preferences.setCheckInReminderTime(time)
            reconcileRemindersInternal()
        }
    }

    fun setSyncFailureReminderEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferences.setSyncFailureReminderEnabled(enabled)
            reconcileRemindersInternal()
        }
    }

    /**
     * Public entry point for bringing the scheduled reminders in line with the settings.
     */
    fun reconcileReminders() {
        viewModelScope.launch { reconcileRemindersInternal() }
    }

    /**
     * Switches off stored reminder kinds the app cannot notify for, then reconciles the schedule
     * with the adjusted settings.
     */
    private suspend fun reconcileRemindersInternal() {
        run {
            // The migration runs first, so the settings read next are in the current format.
            preferences.migrateReminderPreferencesIfNeeded()
            var settings = preferences.reminderSettings.first()
            // Without notification permission every reminder kind is switched off.
            if (!ReminderNotificationPublisher.hasPermission(appContext)) {
                if (settings.deadlineEnabled) preferences.setDeadlineReminderEnabled(false)
                if (settings.checkInEnabled) preferences.setCheckInReminderEnabled(false)
                if (settings.syncFailureEnabled) preferences.setSyncFailureReminderEnabled(false)
                settings = settings.copy(deadlineEnabled = false, checkInEnabled = false, syncFailureEnabled = false)
            }
            // Whether a session is stored is passed to the scheduler along with the settings.
            reminderScheduler.reconcile(appContext, settings, sessionStore.readSession() != null)
        }
    }

    fun checkForServerUpdate() {
        viewModelScope.launch {
            updateState.value = ServerUpdateState.Checking
            runCatching { updateClient.checkForUpdate() }.onSuccess { info ->
                updateState.value = if (info == null) {
                    message.value = "当前已经是最新版本"
                    ServerUpdateState.UpToDate
                } else {
                    ServerUpdateState.Available(info)
                }
            }.onFailure { error ->
                updateState.value = ServerUpdateState.Error(error.toUserFacingMessage("检查更新失败，请稍后重试"))
            }
        }
    }

    fun downloadAndInstallServerUpdate(info: ServerUpdateInfo) {
        viewModelScope.launch {
            updateState.value = ServerUpdateState.Downloading(info)
            // Success returns the state to Idle.
            runCatching { updateClient.downloadAndInstall(info) }.onSuccess {
                updateState.value = ServerUpdateState.Idle
            }.onFailure { error ->
                updateState.value = ServerUpdateState.Error(error.toUserFacingMessage("下载更新失败，请稍后重试"))
            }
        }
    }

    fun clearUpdateState() { updateState.value = ServerUpdateState.Idle }

    fun selectCurrentLedger(ledgerId: String) {
        // Unknown ids are ignored. After the id is stored, the filters reset to defaults.
        if (ledgerSession.value.ledgers.any { it.id == ledgerId }) {
            viewModelScope.launch {
                preferences.setCurrentLedgerId(ledgerId)
                filters.value = DealFilters()
            }
        }
    }

    /**
     * Receipts pass the same writable-ledger check as deals.
     */
    fun saveReceipt(receipt: Receipt) {
        viewModelScope.launch {
            requireWritableLedger(receipt.ledgerId) { ledgerId ->
                persistReceipt(receipt, ledgerId)
            }
        }
    }

    fun deleteReceipt(receipt: Receipt) {
        viewModelScope.launch {
            requireWritableLedger(receipt.ledgerId) { ledgerId ->
                removeReceipt(ledgerId, receipt)
            }
        }
    }

    /**
     * Trims the name and rejects a blank one, then checks the ledger count against the limit
     * before saving.
     */
    fun createLedger(name: String, template: LedgerTemplate) {
        val normalizedName = name.trim()
        if (normalizedName.isBlank()) {
            emitMessage("请输入账本名称")
            return
        }
        val session = ledgerSession.value
        val limit = session.ledgerLimit
        // The refusal text depends on the limit: one text when it is 1 or less, another otherwise.
        if (!LedgerPolicy.canCreate(session.ledgers.size, limit)) {
            emitMessage(if (limit <= 1) "普通用户最多可创建 1 个账本" else "最多可创建 5 个账本")
            return
        }

        viewModelScope.launch {
            runCatching {
                val userId = sessionStore.readSession()?.userId
                // Names are cut to 30 characters. The owner is the stored session's user, or null
                // in local mode. The new ledger becomes current once it is saved.
                val ledger = Ledger(name = normalizedName.take(30), template = template.storageValue, ownerUserId = userId)
                ledgerRepository.saveLedger(ledger)
                preferences.setCurrentLedgerId(ledger.id)
            }.onSuccess {
                // A sync is scheduled and a confirmation shown only when both the save and the
                // selection succeeded.
                scheduleCloudSync()
                emitMessage("账本已创建")
            }.onFailure {
                emitMessage(it.toUserFacingMessage("账本创建失败，请稍后重试"))
            }
        }
    }

    fun renameCurrentLedger(name: String) {
        val normalizedName = name.trim()
        if (normalizedName.isBlank()) {
            emitMessage("请输入账本名称")
            return
        }
        viewModelScope.launch {
            // Renaming needs a writable current ledger.
            requireWritableLedger {
                // Renaming acts on the current ledger (RenameCurrentLedger.kt).
                renameCurrentLedgerWork(normalizedName)
            }
        }
    }

    /**
     * Needs a writable current ledger; the typed name is passed on with the ledger id.
     */
    fun deleteCurrentLedgerPermanently(typedName: String) {
        viewModelScope.launch {
            requireWritableLedger { ledgerId ->
                // The repository compares the typed name with the ledger's name before deleting.
                deleteCurrentLedger(ledgerId, typedName)
            }
        }
    }

    fun saveCategory(level: Int, name: String, categoryId: String?) {
        viewModelScope.launch {
            // Category writes use the current ledger id and then schedule a sync.
            requireWritableLedger { ledgerId ->
                projectRepository.saveCategory(ledgerId, level, name, categoryId)
                scheduleCloudSync()
            }
        }
    }

    /**
     * Activation and deletion check that the option's ledger is the writable current one.
     */
    fun setCategoryActive(option: CategoryOption, active: Boolean) {
        viewModelScope.launch {
            requireWritableLedger(option.ledgerId) { ledgerId ->
                setCategoryActiveFor(ledgerId, option, active)
            }
        }
    }

    fun deleteCategory(option: CategoryOption) {
        viewModelScope.launch {
            requireWritableLedger(option.ledgerId) { ledgerId ->
                removeCategory(ledgerId, option)
            }
        }
    }

    /**
     * Reorders the categories of one level in the current ledger.
     */
    fun reorderCategories(level: Int, orderedIds: List<String>) {
        viewModelScope.launch {
            requireWritableLedger { ledgerId ->
                reorderCategories(ledgerId, level, orderedIds)
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun selectEditableLedger(ledgerId: String) {
        val currentLedgers = ledgerSession.value.ledgers
        // Unknown ids are ignored.
        if (currentLedgers.none { it.id == ledgerId }) return
        if (activeAccountSession.value == null) {
            // Without a signed-in account the selection is stored under the local profile.
            viewModelScope.launch {
                preferences.setSelectedEditableLedgerId("local", ledgerId)
            }
            return
        }
        launchAccountScopedWork { work ->
            requireCurrentAccountScope(work)
            val api = HttpCloudSyncApi.from(appContext, sessionStore)
            try {
                // With no API the server is skipped, and the requested id is stored.
                val policy = api?.selectEditableLedger(ledgerId)
                // The server's chosen id wins; otherwise the requested id is used.
                val selectedId = policy?.selectedEditableLedgerId ?: ledgerId
                requireCurrentAccountScope(work)
                preferences.setSelectedEditableLedgerId(work.identity.userId, selectedId)
                requireCurrentAccountScope(work)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(work)) {
                    message.value = error.toUserFacingMessage("账本选择同步失败，请稍后重试")
                }
            }
        }
    }

    // Applies the default ledger locally when no account is active; otherwise
    // syncs it through the current account scope.
    fun setDefaultLedger(ledgerId: String) {
        // Unknown ids are ignored.
        val session = ledgerSession.value
        val ledger = session.ledgers.firstOrNull { it.id == ledgerId } ?: return
        if (activeAccountSession.value == null) {
            viewModelScope.launch {
                // Local mode only updates the in-memory policy resolution.
                ledgerPolicyResolution.value = LedgerPolicyResolution(
                    userId = null,
                    resolved = true,
                    defaultLedgerId = ledgerId,
                )
                emitMessage("已将「${ledger.name}」设为默认账本")
            }
            return
        }
        launchAccountScopedWork { scope ->
            requireCurrentAccountScope(scope)
            val api = HttpCloudSyncApi.from(appContext, sessionStore)
            if (api == null) {
                if (isCurrentAccountScope(scope)) emitMessage("默认账本同步失败，请稍后重试")
                return@launchAccountScopedWork
            }
            try {
                val policy = api.setDefaultLedger(ledgerId)
                requireCurrentAccountScope(scope)
                // The server's default id is used when it returns one.
                ledgerPolicyResolution.value = LedgerPolicyResolution(
                    userId = scope.identity.userId,
                    resolved = true,
                    defaultLedgerId = policy.defaultLedgerId ?: ledgerId,
                )
                emitMessage("已将「${ledger.name}」设为默认账本")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isCurrentAccountScope(scope)) {
                    emitMessage(error.toUserFacingMessage("默认账本同步失败，请稍后重试"))
                }
            }
        }
    }

    /**
     * Fetches the entitlement and the ledger policy, updates the ledger limit, the membership
     * state and the policy resolution, and returns the entitlement. Any failure other than
     * cancellation returns null. When the plan allows one ledger but more are stored, it stores
     * the server's selected editable ledger, or null when that id is not in the list.
     */
    internal suspend fun refreshEntitlementAndPolicy(
        api: HttpCloudSyncApi,
        userId: String,
        work: AccountScopedWork? = null,
    ): MembershipEntitlement? {
        return try {
            work?.let { requireCurrentAccountScope(it) }
            val entitlement = api.entitlement()
            work?.let { requireCurrentAccountScope(it) }
            requireCurrentAccountSession(userId)
            ledgerLimit.value = entitlement.ledgerLimit
            mutableMembershipCenterState.value = mutableMembershipCenterState.value.copy(
                isEntitlementResolved = true,
                entitlement = entitlement,
                entitlementErrorMessage = null,
            )
            work?.let { requireCurrentAccountScope(it) }
            val resolved = api.getLedgerPolicy()
            work?.let { requireCurrentAccountScope(it) }
            requireCurrentAccountSession(userId)
            // Keeps the current resolved flag and takes the server's default ledger.
            ledgerPolicyResolution.value = LedgerPolicyResolution(
                userId,
                ledgerPolicyResolution.value.resolved,
                resolved.defaultLedgerId,
            )
            // A limit above 1 needs no editable-ledger selection.
            if (entitlement.ledgerLimit > 1) {
                return entitlement
            }
            val allLedgerIds = ledgerSession.value.ledgers.map { it.id }
            // Only a plan holding more ledgers than it allows needs an editable ledger picked.
            if (allLedgerIds.size <= entitlement.ledgerLimit) {
                return entitlement
            }
            // Example: with a limit of 1, three ledgers and a server selection that is not among
            // them, this gives null.
            val selectedLedgerId = resolved.selectedEditableLedgerId?.takeIf { it in allLedgerIds }
            work?.let { requireCurrentAccountScope(it) }
            requireCurrentAccountSession(userId)
            applyForCurrentAccountSession(userId) {
                // A failed save posts its message but does not fail the refresh.
                val saveResult = runCatching {
                    preferences.setSelectedEditableLedgerId(userId, selectedLedgerId)
                }
                saveResult.onFailure { error ->
                    message.value = error.message
                        ?: "\u4f1a\u5458\u5230\u671f\uff0c\u8865\u9009\u8d26\u672c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
                }
                // In this over-limit case the default ledger is cleared.
                ledgerPolicyResolution.value = LedgerPolicyResolution(
                    userId,
                    ledgerPolicyResolution.value.resolved,
                    null,
                )
            }
            work?.let { requireCurrentAccountScope(it) }
            entitlement
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Callers read null as no fresh entitlement; startAccountSync then uses the stored
            // one.
            null
        }
    }

    /**
     * Fails with a loading message until the entitlement is resolved. A deal is new when no loaded
     * project has the same ledger and project uuid; canSaveDeal weighs that against the task limit
     * and the retained count. A refusal posts a message naming the limit.
     */
    internal fun canPersistDeal(deal: Deal, ledgerId: String): Boolean {
        val browse = uiState.value
        val isNewDeal = browse.business.projects.none {
            it.ledgerId == ledgerId && it.projectUuid == deal.projectUuid
        }
        val membershipUiState = mutableMembershipCenterState.value
        if (!membershipUiState.isEntitlementResolved) {
            message.value = "\u4f1a\u5458\u6743\u76ca\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"
            return false
        }
        val entitlement = membershipUiState.entitlement
        val canSave = canSaveDeal(
            taskLimit = entitlement.taskLimit,
            retainedDealCount = browse.business.projects.size,
            isNew = isNewDeal,
        )
        if (!canSave) {
            message.value = "\u514d\u8d39\u7248\u6700\u591a\u8bb0\u5f55 ${entitlement.taskLimit} \u4e2a\u5546\u5355\uff0c\u8bf7\u5347\u7ea7 Creator Pro"
        }
        return canSave
    }

    fun clearMessage() {
        message.value = null
    }

    fun showMissingNotificationRecord() {
        emitMessage("\u8bb0\u5f55\u4e0d\u5b58\u5728")
    }

    internal fun emitMessage(text: String) {
        message.value = text
    }

    /**
     * Creator accounts apply only when the given id is the current ledger and its template is
     * SelfMedia.
     */
    internal fun creatorAccountsEnabled(ledgerId: String?): Boolean {
        val currentLedger = ledgerSession.value.currentLedger ?: return false
        return currentLedger.id == ledgerId &&
            LedgerTemplate.fromStorage(currentLedger.template) ==
            LedgerTemplate.SelfMedia
    }

    /**
     * Runs block with the current ledger id only when ledgerMutationIsSafe accepts the selected,
     * loaded and target ids and the write access is Editable. A target on another ledger gets a
     * wrong-ledger message, and any other refusal is treated as a switch in progress. Read-only
     * and selection-required ledgers get their own messages.
     */
    private suspend fun requireWritableLedger(
        targetLedgerId: String? = null,
        block: suspend (String) -> Unit
    ) {
        val session = ledgerSession.value
        val activeLedgerId = ledgerScopedState.value.business.ledgerId
        if (!ledgerMutationIsSafe(session.currentLedgerId, activeLedgerId, targetLedgerId)) {
            emitMessage(
                if (!targetLedgerId.isNullOrBlank() && targetLedgerId != session.currentLedgerId) {
                    "当前记录不属于已选择的账本"
                } else {
                    "账本正在切换，请稍后重试"
                }
            )
            return
        }
        when (session.writeAccess) {
            LedgerWriteAccess.Editable -> block(requireNotNull(session.currentLedgerId))
            LedgerWriteAccess.ReadOnly -> emitMessage("该账本当前为只读，可查看和导出")
            LedgerWriteAccess.SelectionRequired -> emitMessage("请先选择一个继续编辑的账本")
        }
    }

    /**
     * Normalizes with the current time.
     */
    internal fun normalizedForWorkflowSave(deal: Deal): Deal = deal.normalizedForWorkflowSave()

    // Stamps the save time; a completed workflow keeps (or gains) its archive time, otherwise it is cleared.
    internal fun Deal.normalizedForWorkflowSave(now: Instant = Instant.now()): Deal {
        val deal = copy(updatedAt = now)
        val archivedAt = if (deal.isWorkflowComplete()) {
            deal.archivedAt ?: now
        } else {
            null
        }
        return deal.copy(archivedAt = archivedAt)
    }
}
