package com.belretix.selfmediastats.ui

import androidx.lifecycle.ViewModel
import com.belretix.selfmediastats.account.UserSession
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.ProjectRepository
import com.belretix.selfmediastats.points.PointsActionResult
import java.time.LocalDate
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class SelfMediaStatsViewModel : ViewModel() {
    private val projectRepository: ProjectRepository
    private val preferences: LocalAppPreferences
    private val uiState: StateFlow<SelfMediaUiState>
    val ledgerSession: StateFlow<LedgerSessionState>

    private val mutableBadgeAcquisitionQueue =
        MutableStateFlow<List<CreativeBadgeAcquisition>>(emptyList())

    private val activeAccountSession = MutableStateFlow<UserSession?>(null)

    private suspend fun enqueueCheckInBadgeAcquisition(
        stateBeforeCheckIn: SelfMediaUiState,
        result: PointsActionResult,
        userId: String
    ) {
        val ledgerId = stateBeforeCheckIn.ledgerSession.currentLedgerId ?: return
        val scope = creativeBadgeStorageScope(userId, ledgerId)
        // Without a snapshot loaded for this scope, previous earned dates are unknown, so nothing
        // is awarded.
        if (!isCreativeBadgeSnapshotReady(stateBeforeCheckIn, scope.key)) return
        if (!isCurrentCreativeBadgeScope(userId, ledgerId, scope.key)) return

        val presentation = buildCreativeBadgePresentation(stateBeforeCheckIn)
        val acquisition = creativeBadgeAcquisitionForCheckInResult(
            result = result,
            presentation = presentation,
            previousAcquiredDates = stateBeforeCheckIn.badgeEarnedDates.keys,
            today = LocalDate.now()
        ) ?: return

        preferences.recordBadgeEarnedDates(
            scopeKey = scope.key,
            dates = mapOf(acquisition.badge.id to requireNotNull(acquisition.badge.earnedOn))
        )
        // Re-check after the suspending write, because the account or ledger may have switched
        // meanwhile. The date stays recorded under the old scope key, but nothing is queued for a
        // scope that is no longer shown.
        if (!isCurrentCreativeBadgeScope(userId, ledgerId, scope.key)) return
        mutableBadgeAcquisitionQueue.update { current ->
            enqueueCreativeBadgeAcquisitions(current, listOf(acquisition))
        }
    }

    private fun isCurrentCreativeBadgeScope(
        userId: String?,
        ledgerId: String,
        scopeKey: String
    ): Boolean {
        val currentLedger = ledgerSession.value.currentLedger ?: return false
        // The session user, ledger id, ledger owner and loaded scope key must all still match.
        return activeAccountSession.value?.userId == userId &&
            currentLedger.id == ledgerId &&
            currentLedger.ownerUserId == userId &&
            uiState.value.badgeEarnedDateScopeKey == scopeKey
    }

    private fun isCurrentCreativeBadgeScope(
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
    private suspend fun captureCreativeBadgeMutationSnapshot(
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

            // Each source is read once from its first emission, so the snapshot reflects stored
            // data rather than possibly stale UI state.
            val projects = projectRepository.observeProjects(ledgerId).first()
            val receipts = projectRepository.receiptsForLedger(ledgerId).first()
            val creators = projectRepository.creatorAccounts(ledgerId).first()
            val badgeEarnedDates = preferences
                .badgeEarnedDates(
                    scope.key,
                    includeLegacyEntries = scope.includeLegacyEntries
                )
                .first()
            // Re-check after the suspending reads, since the session or ledger may have changed
            // while loading.
            if (!isCurrentCreativeBadgeScope(userId, ledgerId, scope.key)) return@runCatching null

            val beforeState = current.copy(
                business = current.business.copy(
                    ledgerId = ledgerId,
                    projects = projects,
                    receiptRecords = receipts
                ),
                projects = projects,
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
        // Failures other than cancellation are swallowed, so badge tracking never fails the
        // mutation that triggered it.
        runCatching {
            if (!isCurrentCreativeBadgeScope(snapshot.userId, snapshot.ledgerId, snapshot.scope.key)) {
                return
            }
            val afterState = buildAfterState(snapshot.state)
            // Earned dates and scope key are pinned to the snapshot, so the two presentations
            // differ only by the mutation's own changes.
            val afterReadyState = afterState.copy(
                badgeEarnedDates = snapshot.state.badgeEarnedDates,
                badgeEarnedDateScopeKey = snapshot.scope.key
            )
            val presentation = buildCreativeBadgePresentation(afterReadyState)
            // Advancing from null with the before presentation gives the baseline unlocked ids.
            // The second advance therefore reports only badges unlocked by this mutation.
            val acquisitionUpdate = advanceCreativeBadgeAcquisitions(
                previous = advanceCreativeBadgeAcquisitions(
                    previous = null,
                    presentation = snapshot.presentation
                ).unlockedIds,
                presentation = presentation
            )
            val emittedAcquisitions =
                acquisitionUpdate.acquisitions.filter { it.badge.id in eligibleBadgeIds }

            // Badges that already have a recorded date are dropped so their first earned date is
            // never overwritten. All new dates are persisted, but only ids in eligibleBadgeIds are
            // queued.
            val newEarnedDates = acquisitionUpdate.earnedDatesToPersist.filterKeys { badgeId ->
                badgeId !in snapshot.state.badgeEarnedDates
            }
            if (newEarnedDates.isNotEmpty()) {
                preferences.recordBadgeEarnedDates(
                    scopeKey = snapshot.scope.key,
                    dates = newEarnedDates
                )
            }
            // The scope may have changed during the preference write, so check again before
            // queueing.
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
}
