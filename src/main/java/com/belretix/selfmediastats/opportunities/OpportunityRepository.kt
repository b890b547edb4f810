/*
 * Keeps two observable states, the opportunity feed and the user's application records, and loads
 * them through OpportunityApi while blocking late responses from overwriting newer data.
 * switchAccount records the user and token under repositoryLock and bumps generation counters.
 * Each account-bound load snapshots the user, token or a lease before suspending, and writes its
 * result only if those values still match afterwards. Feed paging is tracked by
 * feedRequestGeneration, query and cursor, and the applications list by its own generation and
 * lease. Failures set an error message while the request is still current, then rethrow to the
 * caller.
 */
package com.belretix.selfmediastats.opportunities

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class OpportunityRepository(private val api: OpportunityApi) {
    /**
     * Feed state, holding items, favorites, quota, submitted ids, loading flags and errorMessage;
     * exposed read-only through state.
     */
    private val mutableState = MutableStateFlow(OpportunityState())
    val state: StateFlow<OpportunityState> = mutableState.asStateFlow()
    private val mutableApplicationsState = MutableStateFlow(OpportunityApplicationsState())
    val applicationsState: StateFlow<OpportunityApplicationsState> = mutableApplicationsState.asStateFlow()
    /**
     * Guards the account fields, the account and applications generation counters, and every write
     * to the applications state.
     */
    private val repositoryLock = Any()
    private var accountUserId: String? = null
    private var accessToken: String? = null
    /**
     * Bumped only when the user id changes; switchAccount compares it again outside the lock to
     * tell whether a newer user switch has replaced its own.
     */
    private var accountGeneration = 0L
    /**
     * Bumped on any user or token change, so an AccountLease taken under token t1 fails after
     * switches t1 to t2 to t1, even though user and token match again.
     */
    private var accountLeaseGeneration = 0L
    /**
     * Incremented by each loadInitial and only read by loadMore, so starting a new initial load
     * invalidates every feed request already in flight.
     */
    private var feedRequestGeneration = 0L
    /**
     * Incremented by loadApplicationsInitial and by any account change; loadApplicationsMore
     * reuses the current value, so either event makes its result stale.
     */
    private var applicationsRequestGeneration = 0L

    fun switchAccount(userId: String?, token: String?) {
        // A blank token is stored as null, so requireAccessToken fails for it and "" versus null
        // does not count as a session change.
        val sanitizedToken = token?.takeIf { it.isNotBlank() }
        val nextGeneration = synchronized(repositoryLock) {
            val userChanged = userId != accountUserId
            val sessionChanged = sanitizedToken != this.accessToken
            accountUserId = userId
            this.accessToken = sanitizedToken
            // Any user or token change invalidates outstanding applications requests and account
            // leases.
            if (userChanged || sessionChanged) {
                applicationsRequestGeneration += 1
                accountLeaseGeneration += 1
            }
            if (userChanged) {
                accountGeneration += 1
                mutableApplicationsState.value = OpportunityApplicationsState()
            } else if (sessionChanged) {
                // Same user with a new token: feed data and application items are kept, and only
                // the in-progress flags and application errors are cleared.
                mutableState.update { it.copy(isFavoritesLoading = false) }
                mutableApplicationsState.value = mutableApplicationsState.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    errorMessage = null,
                    errorStage = null,
                )
            }
            // Returns a value only on a user change; the feed reset then runs outside the lock.
            if (userChanged) accountGeneration else null
        }
        if (nextGeneration == null) return
        // update may rerun this lambda, so each run rechecks under the lock and leaves the state
        // alone if a later switchAccount changed the user or generation.
        mutableState.update { state ->
            val stillCurrent = synchronized(repositoryLock) {
                accountUserId == userId && accountGeneration == nextGeneration
            }
            if (!stillCurrent) return@update state
            state.copy(
                items = state.items.map { it.copy(isFavorite = false, hasSubmitted = false) },
                favorites = emptyList(),
                quota = null,
                submittedIds = emptySet(),
                isFavoritesLoading = false,
                errorMessage = null,
            )
        }
    }

    /**
     * With no argument, the feed reloads with the query already in state.
     */
    suspend fun loadInitial(query: String = mutableState.value.query) {
        val normalizedQuery = query.trim()
        val requestGeneration = ++feedRequestGeneration
        // Marks loading before the request and keeps the old items visible until the page arrives.
        mutableState.value = mutableState.value.copy(
            query = normalizedQuery,
            isLoading = true,
            isLoadingMore = false,
            errorMessage = null,
        )
        try {
            val page = api.list(query = normalizedQuery)
            // Drops the page if a newer loadInitial started or the query changed during the call.
            if (requestGeneration != feedRequestGeneration || mutableState.value.query != normalizedQuery) return
            mutableState.value = mutableState.value.copy(
                items = applyUserFlags(page.items),
                nextCursor = page.nextCursor,
                isLoading = false,
            )
        } catch (error: Throwable) {
            // Records the error only for the newest matching request, but always rethrows.
            if (requestGeneration == feedRequestGeneration && mutableState.value.query == normalizedQuery) {
                mutableState.value = mutableState.value.copy(isLoading = false, errorMessage = error.message ?: "商机加载失败")
            }
            throw error
        }
    }

    suspend fun loadMore() {
        // A null cursor means there are no more pages, so the call returns without a request.
        val cursor = mutableState.value.nextCursor ?: return
        val query = mutableState.value.query
        // Captured without incrementing, so a loadInitial that starts meanwhile makes this page
        // stale.
        val requestGeneration = feedRequestGeneration
        // Prevents two overlapping load-more requests.
        if (mutableState.value.isLoadingMore) return
        mutableState.value = mutableState.value.copy(isLoadingMore = true, errorMessage = null)
        try {
            val page = api.list(query = query, cursor = cursor)
            if (
                requestGeneration != feedRequestGeneration ||
                mutableState.value.query != query ||
                mutableState.value.nextCursor != cursor
            ) {
                // If the same generation saw only a query or cursor change, the flag is cleared
                // here; a newer loadInitial has already reset isLoadingMore itself.
                if (requestGeneration == feedRequestGeneration) {
                    mutableState.value = mutableState.value.copy(isLoadingMore = false)
                }
                return
            }
            // seen.add returns false for ids already listed, so with items [a, b] and a page [b,
            // c], only c is appended.
            val seen = mutableState.value.items.map { it.id }.toMutableSet()
            mutableState.value = mutableState.value.copy(
                items = mutableState.value.items + applyUserFlags(page.items.filter { seen.add(it.id) }),
                nextCursor = page.nextCursor,
                isLoadingMore = false,
            )
        } catch (error: Throwable) {
            if (
                requestGeneration == feedRequestGeneration &&
                mutableState.value.query == query &&
                mutableState.value.nextCursor == cursor
            ) {
                mutableState.value = mutableState.value.copy(isLoadingMore = false, errorMessage = error.message ?: "加载更多失败")
            }
            throw error
        }
    }

    suspend fun loadApplicationsInitial(query: String = applicationsState.value.query) {
        val normalizedQuery = query.trim()
        // Token check, generation bump and state reset happen together under the lock, so they
        // cannot interleave with switchAccount.
        val request = synchronized(repositoryLock) {
            // Throws before any state change when no token is stored.
            val token = requireAccessToken()
            val generation = ++applicationsRequestGeneration
            val state = mutableApplicationsState.value
            // Re-running the same query keeps the current items on screen; a new query clears
            // them. nextCursor is nulled, so loadApplicationsMore is a no-op until this finishes.
            val queryChanged = state.query != normalizedQuery
            mutableApplicationsState.value = state.copy(
                query = normalizedQuery,
                items = if (queryChanged) emptyList() else state.items,
                total = if (queryChanged) 0 else state.total,
                nextCursor = null,
                isLoading = true,
                isLoadingMore = false,
                errorMessage = null,
                errorStage = null,
            )
            // The lease has no cursor, so isCurrentApplicationsRequest skips the cursor check for
            // it.
            ApplicationsRequestLease(accountUserId, token, generation, normalizedQuery)
        }
        try {
            val page = api.submissions(query = request.query, accessToken = request.accessToken)
            val items = page.items.toList()
            synchronized(repositoryLock) {
                // Leaves only the synchronized block, so a stale page is discarded without
                // writing.
                if (!isCurrentApplicationsRequest(request)) return@synchronized
                mutableApplicationsState.value = mutableApplicationsState.value.copy(
                    items = items,
                    total = page.total,
                    nextCursor = page.nextCursor,
                    isLoading = false,
                    errorStage = null,
                )
            }
        } catch (cancelled: CancellationException) {
            // Cancellation clears the loading flag without setting an error, then propagates.
            synchronized(repositoryLock) {
                if (isCurrentApplicationsRequest(request)) {
                    mutableApplicationsState.value = mutableApplicationsState.value.copy(
                        isLoading = false,
                        errorStage = null,
                    )
                }
            }
            throw cancelled
        } catch (error: Throwable) {
            synchronized(repositoryLock) {
                // Other failures show a fixed message and tag the Initial stage, so the UI can
                // tell which load to retry.
                if (isCurrentApplicationsRequest(request)) {
                    mutableApplicationsState.value = mutableApplicationsState.value.copy(
                        isLoading = false,
                        errorMessage = "报名记录加载失败，请重试",
                        errorStage = OpportunityApplicationsErrorStage.Initial,
                    )
                }
            }
            throw error
        }
    }

    suspend fun loadApplicationsMore() {
        val request = synchronized(repositoryLock) {
            val state = mutableApplicationsState.value
            val cursor = state.nextCursor
            // Skips when a load is running or no further page exists; the return exits the
            // function, and the lock is released.
            if (state.isLoading || state.isLoadingMore || cursor == null) return
            val token = requireAccessToken()
            mutableApplicationsState.value = state.copy(
                isLoadingMore = true,
                errorMessage = null,
                errorStage = null,
            )
            // Uses the current generation and the cursor being fetched, so a new initial load, an
            // account change or a cursor change makes this result stale.
            ApplicationsRequestLease(accountUserId, token, applicationsRequestGeneration, state.query, cursor)
        }
        try {
            val page = api.submissions(
                query = request.query,
                accessToken = request.accessToken,
                cursor = request.cursor,
            )
            val incoming = page.items.toList()
            // Snapshot of the state under the lock; de-duplication then runs outside it.
            val baseline = synchronized(repositoryLock) {
                if (!isCurrentApplicationsRequest(request)) return@synchronized null
                mutableApplicationsState.value
            } ?: return
            val seen = baseline.items.map { it.id }.toMutableSet()
            val uniqueIncoming = incoming.filter { seen.add(it.id) }
            synchronized(repositoryLock) {
                // The identity check commits only if no other write happened since the snapshot;
                // otherwise this page is dropped.
                if (isCurrentApplicationsRequest(request) && mutableApplicationsState.value === baseline) {
                    mutableApplicationsState.value = baseline.copy(
                        items = baseline.items + uniqueIncoming,
                        total = page.total,
                        nextCursor = page.nextCursor,
                        isLoadingMore = false,
                        errorStage = null,
                    )
                }
            }
        } catch (cancelled: CancellationException) {
            synchronized(repositoryLock) {
                // Cancellation clears only the load-more flag and propagates.
                if (isCurrentApplicationsRequest(request)) {
                    mutableApplicationsState.value = mutableApplicationsState.value.copy(
                        isLoadingMore = false,
                        errorStage = null,
                    )
                }
            }
            throw cancelled
        } catch (error: Throwable) {
            synchronized(repositoryLock) {
                // Tags the LoadMore stage, so a retry goes to loadApplicationsMore rather than a
                // full reload.
                if (isCurrentApplicationsRequest(request)) {
                    mutableApplicationsState.value = mutableApplicationsState.value.copy(
                        isLoadingMore = false,
                        errorMessage = "加载更多报名记录失败，请重试",
                        errorStage = OpportunityApplicationsErrorStage.LoadMore,
                    )
                }
            }
            throw error
        }
    }

    /**
     * Direct pass-through: no token and no state change.
     */
    suspend fun loadOpportunityDetail(id: String): Opportunity = api.detail(id)

    suspend fun loadFavorites() {
        // User and token are read without the lock; isCurrentAccount compares both after the call.
        val token = requireAccessToken()
        val userId = accountUserId
        mutableState.value = mutableState.value.copy(isFavoritesLoading = true, errorMessage = null)
        try {
            // Everything the endpoint returns is marked as a favorite.
            val favorites = api.favorites(token).map { it.copy(isFavorite = true) }
            if (!isCurrentAccount(userId, token)) return
            val nextFavoriteIds = favorites.map { it.id }.toSet()
            // Feed flags are recomputed from the new favorite set, and favorites take hasSubmitted
            // from the ids already loaded.
            mutableState.value = mutableState.value.copy(
                items = mutableState.value.items.map { it.copy(isFavorite = it.id in nextFavoriteIds) },
                favorites = favorites.map { it.copy(hasSubmitted = it.id in mutableState.value.submittedIds) },
                isFavoritesLoading = false,
            )
        } catch (error: Throwable) {
            if (isCurrentAccount(userId, token)) {
                mutableState.value = mutableState.value.copy(isFavoritesLoading = false, errorMessage = error.message ?: "收藏加载失败")
            }
            throw error
        }
    }

    suspend fun toggleFavorite(id: String) {
        val token = requireAccessToken()
        val userId = accountUserId
        val current = mutableState.value
        // Looks first in the feed, then in favorites, for the entry to prepend when adding.
        val existing = current.items.find { it.id == id } ?: current.favorites.find { it.id == id }
        // Counts as a favorite if the feed flag is set or the id is present in favorites.
        val currentlyFavorite = current.items.find { it.id == id }?.isFavorite == true || current.favorites.any { it.id == id }
        // Optimistic update before the network call; if the id is found nowhere, favorites stay
        // unchanged.
        mutableState.value = current.copy(
            items = current.items.map { if (it.id == id) it.copy(isFavorite = !currentlyFavorite) else it },
            favorites = if (currentlyFavorite) current.favorites.filterNot { it.id == id } else existing?.copy(isFavorite = true)?.let { listOf(it) + current.favorites } ?: current.favorites,
            errorMessage = null,
        )
        try {
            if (currentlyFavorite) api.removeFavorite(token, id) else api.addFavorite(token, id)
        } catch (error: Throwable) {
            if (isCurrentAccount(userId, token)) {
                // Reverts the optimistic change on the latest state, adding the error
                // message.
                mutableState.update { state ->
                    state.copy(
                        items = state.items.map { if (it.id == id) it.copy(isFavorite = currentlyFavorite) else it },
                        favorites = if (!currentlyFavorite) {
                            // A failed add removes the id from favorites again.
                            state.favorites.filterNot { it.id == id }
                        } else if (state.favorites.any { it.id == id }) {
                            // A failed remove where the id is already back keeps the list as it
                            // is.
                            state.favorites
                        } else {
                            // Otherwise the entry is restored from the pre-toggle snapshot, ahead
                            // of the current favorites.
                            current.favorites.filter { it.id == id } + state.favorites
                        },
                        errorMessage = error.message ?: "收藏操作失败",
                    )
                }
            }
            throw error
        }
    }

    suspend fun loadQuota() {
        val token = requireAccessToken()
        val userId = accountUserId
        try {
            val quota = api.quota(token)
            // A quota answer for a replaced account is discarded silently.
            if (isCurrentAccount(userId, token)) {
                mutableState.value = mutableState.value.copy(quota = quota, errorMessage = null)
            }
        } catch (error: Throwable) {
            if (isCurrentAccount(userId, token)) {
                mutableState.value = mutableState.value.copy(errorMessage = error.message ?: "额度加载失败")
            }
            throw error
        }
    }

    suspend fun loadCardProfile(): OpportunityCard {
        // Lease taken under the lock, so user, generation and token come from one consistent
        // account.
        val (userId, generation, token) = synchronized(repositoryLock) {
            AccountLease(accountUserId, accountLeaseGeneration, requireAccessToken())
        }
        return try {
            api.cardProfile(token)
        } catch (cancelled: CancellationException) {
            // Cancellation propagates without an account check.
            throw cancelled
        } catch (error: Throwable) {
            // A failure after an account switch is reported as stale instead of as the API error.
            if (!synchronized(repositoryLock) { isCurrentAccount(userId, generation, token) }) {
                throw StaleOpportunityAccountException()
            }
            throw error
        }.also {
            if (!synchronized(repositoryLock) { isCurrentAccount(userId, generation, token) }) {
                throw StaleOpportunityAccountException()
            }
        }
    }

    suspend fun loadSubmittedIds() {
        val token = requireAccessToken()
        val userId = accountUserId
        try {
            val submittedIds = api.submittedIds(token)
            // Ids for a replaced account are ignored.
            if (!isCurrentAccount(userId, token)) return
            val current = mutableState.value
            mutableState.value = current.copy(
                items = current.items.map { it.copy(hasSubmitted = it.id in submittedIds) },
                favorites = current.favorites.map { it.copy(hasSubmitted = it.id in submittedIds) },
                submittedIds = submittedIds,
                errorMessage = null,
            )
        } catch (error: Throwable) {
            if (isCurrentAccount(userId, token)) {
                mutableState.value = mutableState.value.copy(errorMessage = error.message ?: "投递状态加载失败")
            }
            throw error
        }
    }

    suspend fun submitCard(id: String, platformAccounts: List<OpportunityPlatformAccount>, card: OpportunityCard) {
        // Snapshot the account anchor before suspending so a response from a switched
        // account/session cannot later write to the new account's state.
        val (userId, generation, token) = synchronized(repositoryLock) {
            AccountLease(accountUserId, accountLeaseGeneration, requireAccessToken())
        }
        val result = try {
            api.submitCard(token, id, platformAccounts, card)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: OpportunityApiException) {
            val updated = updateStateIfCurrentAccount(userId, generation, token) { current ->
                val withQuota = if (error.code == OpportunityErrorCode.AlreadySubmitted) {
                    withSubmitted(current, id, current.quota)
                } else {
                    current
                }
                withQuota.copy(errorMessage = error.message)
            }
            // A stale account replaces the API error with StaleOpportunityAccountException.
            if (!updated) throw StaleOpportunityAccountException()
            throw error
        } catch (error: Throwable) {
            val updated = updateStateIfCurrentAccount(userId, generation, token) { current ->
                current.copy(errorMessage = error.message ?: "名片发送失败")
            }
            if (!updated) throw StaleOpportunityAccountException()
            throw error
        }
        // On success, the quota from the response replaces the stored one.
        val updated = updateStateIfCurrentAccount(userId, generation, token) { current ->
            withSubmitted(current, id, result.quota)
        }
        if (!updated) throw StaleOpportunityAccountException()
    }

    /**
     * Destructured positionally as userId, generation, accessToken; field order must stay in line
     * with the call sites.
     */
    private data class AccountLease(
        val userId: String?,
        val generation: Long,
        val accessToken: String,
    )

    /**
     * cursor is null for initial loads and holds the page cursor for load-more requests.
     */
    private data class ApplicationsRequestLease(
        val userId: String?,
        val accessToken: String,
        val generation: Long,
        val query: String,
        val cursor: String? = null,
    )

    /**
     * Clears only the feed error; applications errors are not touched.
     */
    fun clearError() {
        mutableState.value = mutableState.value.copy(errorMessage = null)
    }

    /**
     * Uses the favorites and submitted ids in state at call time, so new pages arrive with current
     * flags.
     */
    private fun applyUserFlags(items: List<Opportunity>): List<Opportunity> {
        val favoriteIds = mutableState.value.favorites.map { it.id }.toSet()
        val submittedIds = mutableState.value.submittedIds
        return items.map { it.copy(isFavorite = it.id in favoriteIds, hasSubmitted = it.id in submittedIds) }
    }

    private fun withSubmitted(current: OpportunityState, id: String, quota: OpportunityQuota?): OpportunityState {
        // Set addition: resubmitting an id that is already present leaves the set as it is.
        val nextIds = current.submittedIds + id
        return current.copy(
            quota = quota,
            submittedIds = nextIds,
            items = current.items.map { if (it.id == id) it.copy(hasSubmitted = true) else it },
            favorites = current.favorites.map { if (it.id == id) it.copy(hasSubmitted = true) else it },
            errorMessage = null,
        )
    }

    // Checks ownership in the same critical section that governs account switches.
    private fun updateStateIfCurrentAccount(
        userId: String?,
        generation: Long,
        accessToken: String,
        transform: (OpportunityState) -> OpportunityState,
    ): Boolean {
        // Compare-and-set loop: transform runs on a snapshot outside the lock and commits only if
        // the state is unchanged, otherwise it retries. It returns false once the account lease is
        // stale.
        while (true) {
            val current = mutableState.value
            val transformed = transform(current)
            val committed = synchronized(repositoryLock) {
                if (!isCurrentAccount(userId, generation, accessToken)) return false
                mutableState.compareAndSet(current, transformed)
            }
            if (committed) return true
        }
    }

    /**
     * Throws IllegalArgumentException with a login prompt when no token is set.
     */
    private fun requireAccessToken(): String =
        requireNotNull(accessToken) { "登录后才可执行此操作" }

    /**
     * Compares user and token only, so after switching away and back to the same values it reports
     * true.
     */
    private fun isCurrentAccount(userId: String?, token: String?): Boolean =
        accountUserId == userId && accessToken == token

    /**
     * Also compares the lease generation, so a switch away and back still rejects the old lease.
     */
    private fun isCurrentAccount(userId: String?, generation: Long, token: String): Boolean =
        accountLeaseGeneration == generation && isCurrentAccount(userId, token)

    /**
     * A request is current only if its generation, query and account still match, and for
     * load-more requests also its cursor.
     */
    private fun isCurrentApplicationsRequest(request: ApplicationsRequestLease): Boolean =
        applicationsRequestGeneration == request.generation &&
            mutableApplicationsState.value.query == request.query &&
            (request.cursor == null || mutableApplicationsState.value.nextCursor == request.cursor) &&
            isCurrentAccount(request.userId, request.accessToken)
}
