/*
 * Renders the opportunity marketplace: a list screen with Featured, Favorites and Applications
 * tabs, the rows and cards inside it, and a bottom sheet for sending a contact card. It also holds
 * the pure helpers those screens rely on: tab gating around login, dropping detail loads that
 * finish after the context changed, inserting a promotion row, and formatting dates and budgets.
 * OpportunityListScreen owns the per-tab search text, debounces it into the caller's search
 * callbacks, and derives the visible entries. It hands them to OpportunityPublicFeedContent or
 * OpportunityApplicationsContent, while OpportunityBottomTabSelector floats over the list. All
 * times are shown in one fixed zone through two shared formatters.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsState
import com.belretix.selfmediastats.opportunities.OpportunityState
import kotlinx.coroutines.delay
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.opportunities.OpportunityApplicationsErrorStage
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import com.belretix.selfmediastats.opportunities.OpportunityApplicationStatus
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.heading
import com.belretix.selfmediastats.opportunities.OpportunityCard
import com.belretix.selfmediastats.opportunities.OpportunityCardField
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityQuota
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.semantics.error
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.belretix.selfmediastats.opportunities.limitOpportunityCardEdit
import androidx.compose.foundation.border
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionOpportunity
import java.time.Instant

/**
 * Prints month and day without leading zeros, with no year or time. Used for cooperation start and
 * end dates. DateTimeFormatter is immutable, so this one shared instance serves every call.
 */
private val OpportunityDateFormatter = DateTimeFormatter.ofPattern(
    "M月d日",
    Locale.SIMPLIFIED_CHINESE,
)
/**
 * Same month-day form plus a 24-hour, two-digit HH:mm time. Shared by the submitted-at, deadline
 * and published-at texts.
 */
private val OpportunityDateTimeFormatter = DateTimeFormatter.ofPattern(
    "M月d日 HH:mm",
    Locale.SIMPLIFIED_CHINESE,
)
/**
 * Every Instant on these screens is converted in this fixed zone, so the shown dates and times do
 * not follow the device's own time zone.
 */
private val OpportunityZone: ZoneId = ZoneId.of("Asia/Shanghai")
/**
 * Body text of the Applications empty state, shown when the list has no items and no initial-load
 * error.
 */
private const val OpportunityApplicationsEmptyDescription = "从精选商机发送名片后，会在这里显示处理状态"

/**
 * Returns the tab to show first and a pending tab second. When the requested tab requires login
 * and nobody is logged in, the visible tab stays as it is and the requested one is carried as
 * pending. Example: asking for a login-only tab from Featured while logged out gives Featured plus
 * that tab.
 */
fun resolveOpportunityTabRequest(
    current: OpportunityListTab,
    requested: OpportunityListTab,
    isLoggedIn: Boolean,
): OpportunityTabRequest =
    if (requested.requiresLogin && !isLoggedIn) {
        OpportunityTabRequest(current, requested)
    } else {
        // Covers a login-only tab once logged in and any tab that needs no login. Either way
        // nothing is left pending.
        OpportunityTabRequest(requested, null)
    }

/**
 * Narrows a pending tab to one that still requires login. Both null and a tab without that
 * requirement yield null, so only login-gated tabs are ever resumed.
 */
fun resumeOpportunityTabAfterLogin(target: OpportunityListTab?): OpportunityListTab? =
    target?.takeIf(OpportunityListTab::requiresLogin)

/**
 * Called when the session ends, to decide what stays pending. An explicit clear always yields
 * null. The selected tab can become pending only when the caller reports it is in the opportunity
 * context and the tab requires login. Example: no pending tab, a login-only selected tab and
 * context true gives that tab; the same case with context false gives null.
 */
fun resolvePendingOpportunityTabOnSessionLoss(
    existingPending: OpportunityListTab?,
    selectedTab: OpportunityListTab,
    isOpportunityContext: Boolean,
    isExplicitClear: Boolean,
): OpportunityListTab? =
    when {
        isExplicitClear -> null
        // A pending tab that still needs login wins; otherwise fall back to the selected tab.
        else -> resumeOpportunityTabAfterLogin(existingPending)
            ?: selectedTab.takeIf { isOpportunityContext && it.requiresLogin }
    }

/**
 * Both branches first pass the pending tab through resumeOpportunityTabAfterLogin, so a pending
 * tab that needs no login is dropped in either case. When logged in, the tab becomes the target
 * and pending is cleared. When still logged out, there is no target and the filtered tab stays
 * pending for the next attempt.
 */
fun consumePendingOpportunityTabAfterLogin(
    pending: OpportunityListTab?,
    isLoggedIn: Boolean,
): OpportunityTabResumeDecision {
    val target = resumeOpportunityTabAfterLogin(pending)
    return if (isLoggedIn) {
        OpportunityTabResumeDecision(target = target, remainingPending = null)
    } else {
        OpportunityTabResumeDecision(target = null, remainingPending = target)
    }
}

/**
 * A submission yields an id only when canOpenPublicDetail is true. OpportunityApplicationCard uses
 * the same flag to decide whether the card is clickable.
 */
fun opportunityApplicationDetailId(summary: OpportunitySubmissionSummary): String? =
    summary.opportunityId.takeIf { summary.canOpenPublicDetail }

/**
 * Loads a submission's detail and delivers the result only if the request is still current. The
 * owner and navigation keys passed in are handed to the coordinator when the load starts. After
 * the load, the coordinator checks them against values read fresh from the lambdas, together with
 * canApply(). When the summary has no openable detail, it returns null without starting a lease or
 * a load.
 */
suspend fun <T> loadOpportunityApplicationDetailIfCurrent(
    summary: OpportunitySubmissionSummary,
    coordinator: OpportunityApplicationDetailRequestCoordinator,
    ownerKey: String,
    navigationContextKey: String,
    currentOwnerKey: () -> String,
    currentNavigationContextKey: () -> String,
    canApply: () -> Boolean,
    load: suspend (String) -> T,
): T? {
    val detailId = opportunityApplicationDetailId(summary) ?: return null
    // The lease is taken before the suspending load, so it records the request as it started. It
    // is checked again after load returns or throws.
    val lease = coordinator.begin(ownerKey, navigationContextKey)
    val result = try {
        load(detailId)
    } catch (cause: CancellationException) {
        throw cause
    } catch (throwable: Throwable) {
        // A failure reaches the caller only while the request is still current. A failure from a
        // stale request is swallowed and returned as null, just like a summary without an openable
        // detail.
        if (coordinator.canApply(lease, currentOwnerKey(), currentNavigationContextKey(), canApply())) {
            throw throwable
        }
        return null
    }
    // The lambdas are read after the suspending load. If the owner or navigation context changed
    // meanwhile, a successful result is thrown away and null is returned.
    return if (coordinator.canApply(lease, currentOwnerKey(), currentNavigationContextKey(), canApply())) {
        result
    } else {
        null
    }
}

/**
 * Turns opportunities into list rows and inserts one promotion entry after the third item.
 * Example: five items with showPromotion true give Item, Item, Item, Promotion, Item, Item.
 * Exactly three items give the three items followed by Promotion.
 */
fun opportunityListEntries(
    opportunities: List<Opportunity>,
    showPromotion: Boolean,
): List<OpportunityListEntry> =
    if (showPromotion && opportunities.size >= 3) {
        opportunities.flatMapIndexed { index, opportunity ->
            buildList {
                add(OpportunityListEntry.Item(opportunity))
                // Index 2 is the third opportunity. The size check guarantees it exists, so
                // exactly one promotion entry is added.
                if (index == 2) add(OpportunityListEntry.Promotion)
            }
        }
    } else {
        // Without a promotion, each opportunity maps one to one. With showPromotion true but only
        // two items, no promotion appears.
        opportunities.map(OpportunityListEntry::Item)
    }

/**
 * Composes the whole list screen. It keeps one search text per tab, sends Featured and
 * Applications text to the caller after a debounce, and filters Favorites locally. It then picks
 * the content for the selected tab, with the tab selector drawn on top. Search state is keyed by
 * searchOwnerKey, so a different owner starts from fresh text.
 */
@Composable
fun OpportunityListScreen(
    state: OpportunityState,
    applicationsState: OpportunityApplicationsState,
    selectedTab: OpportunityListTab,
    searchOwnerKey: String,
    hasMoreDays: Boolean,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onOpportunityClick: (Opportunity) -> Unit,
    onSearch: (String) -> Unit,
    onLoadMore: () -> Unit,
    onPromotionClick: () -> Unit,
    onTabRequested: (OpportunityListTab) -> Unit,
    onApplicationsSearch: (String) -> Unit,
    onApplicationsLoadMore: () -> Unit,
    onApplicationsRetry: () -> Unit,
    onApplicationClick: (OpportunitySubmissionSummary) -> Unit
) {
    // Tab 切换时取消 Featured 旧查询的 debounce。
    val latestOnSearch = rememberUpdatedState(onSearch)
    // The effects below are keyed on input and tab, not on the callbacks. rememberUpdatedState
    // lets them call the newest lambdas without restarting, and a restart would reset the 350 ms
    // wait.
    val latestOnApplicationsSearch = rememberUpdatedState(onApplicationsSearch)
    // The Featured text is recreated from state.query whenever the committed query or the owner
    // changes. A query committed elsewhere therefore replaces what is in the field.
    val featuredQueryInput = rememberSaveable(searchOwnerKey, state.query) { mutableStateOf(state.query) }
    // Favorites text starts empty and resets only when searchOwnerKey changes. It is never sent to
    // a callback, because favorites are filtered on the device below.
    val favoritesQueryInput = rememberSaveable(searchOwnerKey) { mutableStateOf("") }
    // Seeded from applicationsState.query and re-seeded whenever that committed query or the owner
    // changes, in the same way as the Featured text.
    val applicationsQueryInput = rememberSaveable(searchOwnerKey, applicationsState.query) { mutableStateOf(applicationsState.query) }
    // Opening the list (or another account's list) loads the first page of the committed query.
    LaunchedEffect(searchOwnerKey) { latestOnSearch.value.invoke(state.query) }
    // A new keystroke or tab change cancels a run still in its delay. So onSearch fires only after
    // the text stays unchanged for 350 ms while Featured is selected. Trimmed text is compared, so
    // "abc " with "abc" committed does not search. Leaving the tab cancels the wait; coming back
    // restarts the effect and still sends an uncommitted edit.
    LaunchedEffect(featuredQueryInput.value, selectedTab) {
        if (
            selectedTab == OpportunityListTab.Featured &&
                featuredQueryInput.value.trim() != state.query
        ) {
            delay(350)
            // The trimmed text is what gets committed. Once state.query equals it, the check above
            // stops any repeat call.
            latestOnSearch.value.invoke(featuredQueryInput.value.trim())
        }
    }
    // 申请记录也按当前 Tab 独立 debounce。
    LaunchedEffect(applicationsQueryInput.value, selectedTab) {
        // Behaves like the Featured effect: only while Applications is selected, only when the
        // trimmed text differs from the committed query, and only after 350 ms without changes.
        if (
            selectedTab == OpportunityListTab.Applications &&
                applicationsQueryInput.value.trim() != applicationsState.query
        ) {
            delay(350)
            latestOnApplicationsSearch.value.invoke(applicationsQueryInput.value.trim())
        }
    }
    // Applications contributes an empty query here, because its own text goes straight from
    // applicationsQueryInput to OpportunityApplicationsContent.
    val currentQuery = when (selectedTab) {
        OpportunityListTab.Featured -> featuredQueryInput.value
        OpportunityListTab.Favorites -> favoritesQueryInput.value
        OpportunityListTab.Applications -> ""
    }
    // Featured shows state.items exactly as delivered for the committed query. Favorites are
    // filtered here with filterOpportunities, recomputed on every change of the favorites text or
    // list. Applications supplies no public items.
    val currentItems = remember(state.items, state.favorites, currentQuery, selectedTab) {
        when (selectedTab) {
            OpportunityListTab.Featured -> state.items
            OpportunityListTab.Favorites -> filterOpportunities(state.favorites, currentQuery)
            OpportunityListTab.Applications -> emptyList()
        }
    }
    // The promotion can appear only on Featured and only while hasMoreDays is true.
    // opportunityListEntries then places it after the third item.
    val listEntries = remember(currentItems, selectedTab, hasMoreDays) {
        opportunityListEntries(
            opportunities = currentItems,
            // 仅 Featured 展示推广横条。
            showPromotion = hasMoreDays && selectedTab == OpportunityListTab.Featured
        )
    }

    // Only the bottom of contentPadding is applied. The tab selector is declared last in this Box,
    // so it draws above the list.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(bottom = contentPadding.calculateBottomPadding())
            .testTag("opportunity_list_screen"),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize sizes the backdrop to the Box without changing the Box's own measured
        // size.
        CalendarOpportunityAtmosphere(modifier = Modifier.matchParentSize())

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SmjDetailTopBar(
                title = "商机广场",
                navigationIcon = {
                    UnifiedBackButton(
                        onBack = onBack
                    )
                }
            )
            when (selectedTab) {
                OpportunityListTab.Featured,
                OpportunityListTab.Favorites -> {
                    // 公共列表只写入当前 Tab 的关键字。
                    val onFeedQueryChange = remember(selectedTab, featuredQueryInput, favoritesQueryInput) {
                        { value: String ->
                            when (selectedTab) {
                                OpportunityListTab.Featured -> featuredQueryInput.value = value
                                OpportunityListTab.Favorites -> favoritesQueryInput.value = value
                                OpportunityListTab.Applications -> Unit
                            }
                        }
                    }
                    // favorites receives currentItems on both tabs. onClearSearch receives
                    // onPromotionClick, which is what the promotion card calls.
                    OpportunityPublicFeedContent(
                        state = state,
                        tab = selectedTab,
                        search = currentQuery,
                        favorites = currentItems,
                        entries = listEntries,
                        onSearchChange = onFeedQueryChange,
                        onOpenDetail = onOpportunityClick,
                        onLoadMore = onLoadMore,
                        onClearSearch = onPromotionClick
                    )
                }
                OpportunityListTab.Applications -> {
                    // Remembered against the state holder, so the same setter survives
                    // recompositions until the holder is recreated by a key change.
                    val onApplicationsQueryChange = remember(applicationsQueryInput) {
                        { value: String -> applicationsQueryInput.value = value }
                    }
                    // The empty state's action goes through onTabRequested, the same path the tab
                    // selector uses, so any login gating applied to that callback applies here
                    // too.
                    val onBackToFeatured = remember(onTabRequested) {
                        { onTabRequested(OpportunityListTab.Featured) }
                    }
                    OpportunityApplicationsContent(
                        state = applicationsState,
                        search = applicationsQueryInput.value,
                        onSearchChange = onApplicationsQueryChange,
                        onLoadMore = onApplicationsLoadMore,
                        onRefresh = onApplicationsRetry,
                        onOpenResult = onApplicationClick,
                        onClearSearch = onBackToFeatured
                    )
                }
            }
        }

        // Aligned to the bottom over the list. opportunityListContentPadding reserves the
        // selector's height, so the last rows can scroll above it.
        OpportunityBottomTabSelector(
            selectedTab,
            onTabRequested,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = SmjAppSpacing.space20, end = SmjAppSpacing.space20, bottom = SmjAppSpacing.space24)
        )
    }
}

/**
 * Builds the Featured or Favorites list as a single LazyColumn. Order: search row, summary, then
 * exactly one of spinner, empty card or entry rows, then an optional load-more button and error
 * card. The favorites list supplies the count and the emptiness test; entries supplies the rows,
 * including the promotion.
 */
@Composable
private fun OpportunityPublicFeedContent(
    state: OpportunityState,
    tab: OpportunityListTab,
    search: String,
    favorites: List<Opportunity>,
    entries: List<OpportunityListEntry>,
    onSearchChange: (String) -> Unit,
    onOpenDetail: (Opportunity) -> Unit,
    onLoadMore: () -> Unit,
    onClearSearch: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = opportunityListContentPadding(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        content = {
            item {
                // OpportunitySearchItem yields a value that is invoked with this item's scope to
                // emit the search row.
                OpportunitySearchItem(
                    query = search,
                    onQueryChange = onSearchChange,
                ).invoke(this)
            }
            item {
                OpportunityPublicFeedTabs(
                    tab = tab,
                    favoritesCount = favorites.size,
                )
            }
            if (state.isLoading || state.isFavoritesLoading) {
                item {
                    OpportunityFeedLoadingIndicator(
                        text = "正在加载机会…",
                    )
                }
            } else if (favorites.isEmpty()) {
                item {
                    OpportunityPublicFeedEmpty(
                        tab = tab,
                        search = search,
                    )
                }
            } else {
                // Rows are keyed by entry.key so they keep their state when the list shifts.
                // LazyColumn rejects duplicate keys, so item keys and the promotion key must all
                // differ.
                items(
                    entries,
                    key = { entry -> entry.key },
                ) { entry ->
                    OpportunityPublicFeedRow(
                        entry = entry,
                        onOpenDetail = onOpenDetail,
                        onClearSearch = onClearSearch,
                    )
                }
            }
            if (tab == OpportunityListTab.Featured && state.nextCursor != null && !state.isLoading) {
                item {
                    OpportunityPublicFeedLoadMore(
                        state = state,
                        onLoadMore = onLoadMore,
                    )
                }
            }
            state.errorMessage?.let { message ->
                item {
                    OpportunityStatusCard(
                        message = message,
                        warning = true,
                    )
                }
            }
        },
    )
}

/**
 * Builds the Applications list: search field, total count, then one of spinner, full-page error,
 * empty state or submission cards. With cards shown, a footer reflects errorStage or offers
 * paging. The order of the branches below decides which state wins.
 */
@Composable
private fun OpportunityApplicationsContent(
    state: OpportunityApplicationsState,
    search: String,
    onSearchChange: (String) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onOpenResult: (OpportunitySubmissionSummary) -> Unit,
    onClearSearch: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = opportunityListContentPadding(),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        content = {
            item {
                OpportunitySearchField(
                    query = search,
                    placeholder = "搜索已报名的商机",
                    testTag = "opportunity_applications_search",
                    onQueryChange = onSearchChange,
                )
            }
            item {
                OpportunityListSummary(
                    selectedText = "我的报名 ${state.total} 条",
                    rangeText = "按投递时间排序",
                )
            }
            if (state.items.isEmpty() && state.isLoading) {
                item {
                    OpportunityFeedLoadingIndicator(
                        text = "正在加载报名记录…",
                    )
                }
            } else if (state.items.isEmpty() && state.errorStage == OpportunityApplicationsErrorStage.Initial) {
                item {
                    SmjFeedbackState(
                        title = "报名记录加载失败",
                        message = state.errorMessage ?: "请检查网络后重试",
                        actionText = "重试",
                        onAction = onRefresh,
                    )
                }
            } else if (state.items.isEmpty()) {
                item {
                    SmjFeedbackState(
                        title = "暂无报名",
                        message = OpportunityApplicationsEmptyDescription,
                        icon = SmjAppIcons.badge,
                        actionText = "去精选商机",
                        onAction = onClearSearch,
                    )
                }
            } else {
                // Keyed by submission id, so ids must be unique within state.items.
                items(
                    state.items,
                    key = { submission -> submission.id },
                ) { submission ->
                    OpportunityApplicationCard(
                        summary = submission,
                        onClick = { onOpenResult(submission) },
                    )
                }
                // With rows present, errorStage picks the footer. Initial shows a notice that the
                // data is stale and refreshes on tap. LoadMore retries paging. null shows the
                // load-more item only while nextCursor is non-null.
                when (state.errorStage) {
                    OpportunityApplicationsErrorStage.Initial -> item {
                        OpportunityActionButton(
                            label = "刷新失败，当前展示的是旧数据",
                            primary = false,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onRefresh,
                        )
                    }

                    OpportunityApplicationsErrorStage.LoadMore -> item {
                        OpportunityActionButton(
                            label = "加载更多失败，可能是网络或服务异常",
                            primary = false,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = onLoadMore,
                        )
                    }

                    null -> if (state.nextCursor != null) {
                        item {
                            // Like the search item, the load-more value is invoked with this
                            // item's scope to emit its row.
                            OpportunityApplicationsLoadMoreItem(
                                state = state,
                                onLoadMore = onLoadMore,
                            ).invoke(this)
                        }
                    }
                }
            }
        },
    )
}

/**
 * One submission row: title, status tag, submitted time, cooperation period and budget. The row's
 * accessibility description strings all of these together with the status label.
 */
@Composable
internal fun OpportunityApplicationCard(
    summary: OpportunitySubmissionSummary,
    onClick: () -> Unit,
) {
    val displayStatus = summary.displayStatus
    val statusLabel = opportunityApplicationStatusLabel(displayStatus)
    SmjSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("opportunity_application_${summary.id}")
            .semantics(mergeDescendants = false) {
                contentDescription = buildString {
                    append(summary.opportunity.title)
                    append("，投递时间")
                    append(formatOpportunitySubmittedAt(summary.submittedAt))
                    append("，合作时间")
                    append(formatOpportunityApplicationPeriod(summary.opportunity))
                    append("，预算")
                    append(formatOpportunityApplicationBudget(summary.opportunity))
                    append("，状态")
                    append(statusLabel)
                }
                // A summary that cannot open its detail gets an extra state description and a null
                // onClick, so the card does not respond to taps. opportunityApplicationDetailId
                // applies the same rule.
                if (!summary.canOpenPublicDetail) {
                    stateDescription = "已下架，无法打开商机详情"
                }
            },
        onClick = if (summary.canOpenPublicDetail) onClick else null,
        contentPadding = PaddingValues(SmjAppSpacing.space20),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text(
                text = summary.opportunity.title,
                modifier = Modifier.weight(1f),
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            SmjStatusTag(
                text = statusLabel,
                tone = when (displayStatus) {
                    OpportunityApplicationStatus.Pending -> SmjStatusTone.Warning
                    OpportunityApplicationStatus.Contacted -> SmjStatusTone.Success
                    OpportunityApplicationStatus.Unpublished -> SmjStatusTone.Neutral
                },
            )
        }
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
        OpportunityCardField(
            label = "投递时间",
            value = formatOpportunitySubmittedAt(summary.submittedAt),
        )
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
        OpportunityCardField(
            label = "合作时间",
            value = formatOpportunityApplicationPeriod(summary.opportunity),
        )
        Spacer(modifier = Modifier.height(SmjAppSpacing.space12))
        OpportunityCardField(
            label = "预算",
            value = formatOpportunityApplicationBudget(summary.opportunity),
            emphasized = true,
        )
    }
}

@Composable
private fun OpportunityListSummary(selectedText: String, rangeText: String) {
    // The left text takes the remaining width through weight, so the right text keeps its natural
    // width at the end of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = selectedText,
            modifier = Modifier.weight(1f),
            color = SmjAppColors.textPrimary,
            style = SmjAppTextStyles.label,
        )
        Text(
            text = rangeText,
            color = SmjAppColors.textTertiary,
            style = SmjAppTextStyles.caption,
        )
    }
}

// Bottom padding leaves room for the top-level glass bar.
private fun opportunityListContentPadding(): PaddingValues {
    // Shared by the feed and Applications lists so both use the same insets. The bottom value is
    // the selector's height plus extra space.
    return PaddingValues(
        start = SmjAppSpacing.space20,
        top = SmjAppSpacing.space16,
        end = SmjAppSpacing.space20,
        bottom = SmjTopLevelGlassTokens.height + SmjAppSpacing.space40,
    )
}

/**
 * Promotion row placed in the Featured list. Its button forwards to the click handler supplied by
 * the screen.
 */
@Composable
private fun OpportunitySelfPromotionCard(onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("opportunity_self_promotion"),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.actionPrimarySoft,
        tonalElevation = 0.dp,
        shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
        border = null,
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text(
                text = "推广",
                color = SmjAppColors.textLink,
                style = SmjAppTextStyles.caption,
            )
            Text(
                text = "用 Pro 管理更多商单",
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.bold,
                style = SmjAppTextStyles.cardTitle,
            )
            Text(
                text = "无限商单记录、跨设备恢复与月报趋势",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
            OpportunityActionButton(
                label = "查看 Pro 权益",
                primary = true,
                modifier = Modifier.fillMaxWidth(),
                onClick = onClick,
            )
        }
    }
}

/**
 * Featured or Favorites row. The clip comes before clickable, so the ripple stays inside the
 * rounded shape. The semantics give the whole card a button role.
 */
@Composable
private fun OpportunityCard(
    opportunity: Opportunity,
    onClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SmjAppRadii.card))
            .clickable(onClick = onClick)
            .semantics(mergeDescendants = false) {
                role = Role.Button
                // The spoken description uses the same formatted period and budget as the visible
                // fields, so the two cannot disagree.
                contentDescription = "${opportunity.title}，合作内容${opportunity.content}，合作时间${formatOpportunityPeriod(opportunity)}，预算${formatOpportunityBudget(opportunity)}"
            },
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        tonalElevation = 0.dp,
        shadowElevation = SmjAppElevations.contentSurface,
        border = BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderSubtle),
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text(
                text = opportunity.title,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            OpportunityCardField("合作内容", opportunity.content, maxLines = 2)
            OpportunityCardField("合作时间", formatOpportunityPeriod(opportunity))
            OpportunityCardField("预算", formatOpportunityBudget(opportunity), emphasized = true)
        }
    }
}

/**
 * Single-line search input with a leading icon. The text is hoisted: the field shows query and
 * changes only when onQueryChange writes the new value back.
 */
@Composable
internal fun OpportunitySearchField(
    query: String,
    placeholder: String,
    testTag: String,
    onQueryChange: (String) -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(SmjAppSizes.touchTarget),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSurface,
        border = BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderSubtle),
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = SmjAppSpacing.space16),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            // Decorative, so it has a null description and screen readers skip it.
            Icon(
                imageVector = SmjAppIcons.search,
                contentDescription = null,
                modifier = Modifier.size(SmjAppSizes.iconDefault),
                tint = SmjAppColors.iconSecondary,
            )
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .testTag(testTag)
                    .semantics(mergeDescendants = false) { contentDescription = placeholder },
                textStyle = SmjAppTextStyles.body.copy(color = SmjAppColors.textPrimary),
                singleLine = true,
                cursorBrush = SolidColor(SmjAppColors.actionPrimary),
                decorationBox = { innerTextField ->
                    // Show the placeholder text while the query is empty
                    if (query.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = SmjAppTextStyles.body,
                            color = SmjAppColors.textSecondary,
                        )
                    }
                    innerTextField()
                },
            )
        }
    }
}

// Summary card for one opportunity: its title and when it was published.
@Composable
internal fun OpportunitySummaryCard(opportunity: Opportunity) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
        border = BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderSubtle),
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = opportunity.title,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.sectionTitle,
            )
            // The prefix is followed by the published time, formatted in the fixed zone with the
            // date-time pattern.
            Text(
                text = "管理员发布 · ${formatOpportunityPublishedAt(opportunity)}",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.caption,
            )
        }
    }
}

// Titled detail section; a subtle section uses the subtle background colour.
@Composable
internal fun OpportunityDetailSection(
    title: String,
    body: String,
    subtle: Boolean = false,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = if (subtle) SmjAppColors.backgroundSubtle else SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppElevations.contentSurface,
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = SmjAppColors.textPrimary,
                style = SmjAppTextStyles.cardTitle,
            )
            Text(
                text = body,
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
        }
    }
}

/**
 * Shared button: a rounded, clickable Surface with a button role whose spoken description is the
 * label. enabled changes colours only for primary buttons. A disabled secondary button keeps its
 * look and only stops reacting to taps.
 */
@Composable
internal fun OpportunityActionButton(
    label: String,
    primary: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(SmjAppRadii.control)
    Surface(
        modifier = modifier
            .height(SmjAppSizes.touchTarget)
            .clip(shape)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics {
                role = Role.Button
                contentDescription = label
            },
        shape = shape,
        // A disabled primary button uses the neutral fill; secondary buttons use the surface fill.
        color = when {
            primary && enabled -> SmjAppColors.actionPrimary
            primary -> SmjAppColors.stateNeutralSoft
            else -> SmjAppColors.backgroundSurface
        },
        shadowElevation = SmjAppElevations.contentSurface,
        border = if (!primary) BorderStroke(SmjAppSizes.borderHairline, SmjAppColors.borderDefault) else null,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = label,
                color = when {
                    // Text colours follow the same three cases as the fill above, so label
                    // contrast matches each background.
                    primary && enabled -> SmjAppColors.textOnPrimary
                    primary -> SmjAppColors.textTertiary
                    else -> SmjAppColors.textLink
                },
                maxLines = 1,
                style = SmjAppTextStyles.label,
            )
        }
    }
}

/**
 * Bottom sheet for sending a contact card. It shows a loading row, a load error with retry, or the
 * editable fields, followed by quota, a warning and Cancel and Confirm buttons. While
 * state.canDismiss is false, swiping, scrim taps, back presses and the Cancel button are all
 * blocked. A new validation error moves focus to its field.
 */
@Composable
internal fun OpportunityCardFormSheet(
    state: OpportunityCardFormState,
    quota: OpportunityQuota?,
    onCardChanged: (OpportunityCard) -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // confirmValueChange is captured when the sheet state is first remembered. Reading canDismiss
    // through this state lets that old lambda see the current value.
    val canDismissState = rememberUpdatedState(state.canDismiss)
    // Skipping the partial state makes the sheet open fully expanded, and hiding is vetoed unless
    // dismissal is allowed.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // canDismiss 为 false 时拒绝隐藏面板。
        confirmValueChange = { value -> value != SheetValue.Hidden || canDismissState.value }
    )
    val nameFocusRequester = remember { FocusRequester() }
    val phoneFocusRequester = remember { FocusRequester() }
    val wechatFocusRequester = remember { FocusRequester() }
    val noteFocusRequester = remember { FocusRequester() }
    // Keyed by the error value. Each different error refocuses, but an equal error reported again
    // does not re-run the effect.
    LaunchedEffect(state.validationError) {
        when (state.validationError?.field) {
            OpportunityCardField.Name -> nameFocusRequester.requestFocus()
            OpportunityCardField.Phone -> phoneFocusRequester.requestFocus()
            OpportunityCardField.Wechat -> wechatFocusRequester.requestFocus()
            OpportunityCardField.Note -> noteFocusRequester.requestFocus()
            null -> Unit
        }
    }
    // Checked again here, so scrim taps and back presses are ignored while the sheet state would
    // also refuse to hide.
    ModalBottomSheet(
        onDismissRequest = { if (state.canDismiss) onDismiss() },
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = SmjAppRadii.sheet, topEnd = SmjAppRadii.sheet),
        containerColor = SmjAppColors.backgroundSurface,
        contentColor = SmjAppColors.textPrimary,
        scrimColor = SmjAppColors.modalScrim
    ) {
        // The scroll comes before the padding, so the padding scrolls with the content. imePadding
        // keeps the lower fields above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(start = SmjAppSpacing.space20, top = SmjAppSpacing.space16, end = SmjAppSpacing.space20, bottom = SmjAppSpacing.space32),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)
        ) {
            Text("发送名片", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary, modifier = Modifier.semantics { heading() })
            Text("信息将保存为账号默认名片，本次提交后不可修改。", style = SmjAppTextStyles.body, color = SmjAppColors.textSecondary)
            // Loading wins over everything. A finished load without a profile shows the error with
            // retry. Only a loaded profile shows the fields.
            if (state.isLoading) OpportunityCardProfileLoading()
            else if (!state.isProfileLoaded) OpportunityCardProfileLoadError(state.errorMessage ?: "默认名片加载失败，请重试", onRetry)
            else OpportunityCardFields(state, onCardChanged, nameFocusRequester, phoneFocusRequester, wechatFocusRequester, noteFocusRequester)
            Surface(shape = RoundedCornerShape(SmjAppRadii.control), color = SmjAppColors.actionPrimarySoft) {
                // The quota text comes from OpportunityQuotaLabel and is shown even while the
                // profile is loading or failed.
                OpportunityQuotaLabel(quota).invoke()
            }
            Text("发送后无法撤回", style = SmjAppTextStyles.caption, color = SmjAppColors.stateWarning)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel uses the same canDismiss flag as the sheet. Confirm is gated only by
                // canConfirm, and its label switches while isSubmitting is true.
                OpportunityActionButton("取消", primary = false, modifier = Modifier.width(112.dp), enabled = state.canDismiss, onClick = onDismiss)
                OpportunityActionButton(if (state.isSubmitting) "正在发送…" else "确认发送", primary = true, modifier = Modifier.weight(1f), enabled = state.canConfirm, onClick = onConfirm)
            }
        }
    }
}

@Composable
private fun OpportunityCardProfileLoading() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget)
            .semantics { contentDescription = "正在加载默认名片" },
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(SmjAppSizes.iconDefault),
            color = SmjAppColors.actionPrimary,
            strokeWidth = SmjAppSizes.borderHairline
        )
        Text(
            text = "正在加载默认名片…",
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.body
        )
    }
}

@Composable
private fun OpportunityCardProfileLoadError(
    message: String,
    onRetry: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        Text(
            text = message,
            color = SmjAppColors.stateDanger,
            style = SmjAppTextStyles.body,
            modifier = Modifier.semantics {
                error(message)
            }
        )
        OpportunityActionButton(
            label = "重新加载",
            primary = false,
            modifier = Modifier.fillMaxWidth(),
            onClick = onRetry
        )
    }
}

/**
 * Four controlled fields bound to state.card. Each edit builds a copy of the current card and
 * passes it to onCardChange. Nothing changes on screen until the caller writes that card back into
 * state.
 */
@Composable
private fun OpportunityCardFields(
    state: OpportunityCardFormState,
    onCardChange: (OpportunityCard) -> Unit,
    nameFocus: FocusRequester,
    phoneFocus: FocusRequester,
    wechatFocus: FocusRequester,
    noteFocus: FocusRequester
) {
    val error = state.validationError
    // All fields lock while a submission is in flight.
    val fieldsEnabled = !state.isSubmitting

    // Name edits pass through limitOpportunityCardEdit with 50; wechat and note below use 64 and
    // 300. Only the field named by validationError shows that error's message.
    OpportunityCardTextField(
        value = state.card.name,
        onValueChange = { value ->
            onCardChange(state.card.copy(name = limitOpportunityCardEdit(value, 50)))
        },
        label = { Text("姓名，必填") },
        contentDescription = "姓名，必填",
        testTag = "opportunity_card_name",
        enabled = fieldsEnabled,
        singleLine = true,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Name }?.message,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        modifier = Modifier.focusRequester(nameFocus)
    )
    OpportunityCardTextField(
        value = state.card.phone,
        onValueChange = { value -> onCardChange(state.card.copy(phone = value)) },
        label = { Text("电话，电话或微信至少填写一项") },
        contentDescription = "电话，电话或微信至少填写一项",
        testTag = "opportunity_card_phone",
        enabled = fieldsEnabled,
        singleLine = true,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Phone }?.message,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next
        ),
        modifier = Modifier.focusRequester(phoneFocus)
    )
    OpportunityCardTextField(
        value = state.card.wechat,
        onValueChange = { value ->
            onCardChange(state.card.copy(wechat = limitOpportunityCardEdit(value, 64)))
        },
        label = { Text("微信，电话或微信至少填写一项") },
        contentDescription = "微信，电话或微信至少填写一项",
        testTag = "opportunity_card_wechat",
        enabled = fieldsEnabled,
        singleLine = true,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Wechat }?.message,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        modifier = Modifier.focusRequester(wechatFocus)
    )
    // Multi-line note grows from 3 to 5 visible lines. Its Done action closes the Next chain
    // started by the first three fields.
    OpportunityCardTextField(
        value = state.card.note,
        onValueChange = { value ->
            onCardChange(state.card.copy(note = limitOpportunityCardEdit(value, 300)))
        },
        label = { Text("备注，选填") },
        contentDescription = "备注，选填",
        testTag = "opportunity_card_note",
        enabled = fieldsEnabled,
        singleLine = false,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Note }?.message,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        modifier = Modifier.focusRequester(noteFocus),
        minLines = 3,
        maxLines = 5
    )
    // The form-level message shows beneath the fields and is marked as an error for accessibility.
    // The same errorMessage also feeds the load-error branch in the sheet.
    state.errorMessage?.let { message ->
        Text(
            text = message,
            color = SmjAppColors.stateDanger,
            style = SmjAppTextStyles.caption,
            modifier = Modifier.semantics(mergeDescendants = false) {
                error(message)
            }
        )
    }
}

/**
 * Outlined text field with shared colours and an error state. maxLines defaults to 1 for
 * single-line fields and is unbounded otherwise.
 */
@Composable
private fun OpportunityCardTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    contentDescription: String,
    testTag: String,
    enabled: Boolean,
    singleLine: Boolean,
    errorMessage: String?,
    keyboardOptions: KeyboardOptions,
    modifier: Modifier = Modifier,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        label = label,
        isError = errorMessage != null,
        supportingText = errorMessage?.let { message ->
            {
                Text(
                    text = message,
                    color = SmjAppColors.stateDanger,
                    style = SmjAppTextStyles.caption
                )
            }
        },
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        minLines = minLines,
        maxLines = maxLines,
        textStyle = SmjAppTextStyles.body,
        shape = RoundedCornerShape(SmjAppRadii.control),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = SmjAppColors.textPrimary,
            unfocusedTextColor = SmjAppColors.textPrimary,
            disabledTextColor = SmjAppColors.textSecondary,
            focusedContainerColor = SmjAppColors.backgroundSurface,
            unfocusedContainerColor = SmjAppColors.backgroundSurface,
            disabledContainerColor = SmjAppColors.backgroundSubtle,
            cursorColor = SmjAppColors.actionPrimary,
            focusedBorderColor = SmjAppColors.actionPrimary,
            unfocusedBorderColor = SmjAppColors.borderDefault,
            errorBorderColor = SmjAppColors.stateDanger
        ),
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTag)
            .semantics(mergeDescendants = false) {
                // The explicit description replaces the visual label for screen readers. The error
                // message is attached as error semantics only when one is present.
                this.contentDescription = contentDescription
                errorMessage?.let { error(it) }
            }
    )
}

/**
 * Floating selector with one equal-width pill per tab. Every tap is forwarded to onSelect,
 * including the tab already selected.
 */
@Composable
private fun OpportunityBottomTabSelector(
    tab: OpportunityListTab,
    onSelect: (OpportunityListTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(SmjTopLevelGlassTokens.radius)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(SmjTopLevelGlassTokens.height)
            .shadow(
                elevation = SmjTopLevelGlassTokens.shadowElevation,
                shape = shape,
                clip = false,
                ambientColor = SmjTopLevelGlassTokens.shadowColor,
                spotColor = SmjTopLevelGlassTokens.shadowColor,
            )
            .shadow(
                elevation = SmjTopLevelGlassTokens.glowElevation,
                shape = shape,
                clip = false,
                ambientColor = SmjTopLevelGlassTokens.glowColor,
                spotColor = SmjTopLevelGlassTokens.glowColor,
            )
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    0f to SmjTopLevelGlassTokens.topColor,
                    SmjTopLevelGlassTokens.MiddleStop to SmjTopLevelGlassTokens.middleColor,
                    1f to SmjTopLevelGlassTokens.bottomColor,
                ),
                shape,
            )
            .border(
                width = SmjTopLevelGlassTokens.borderWidth,
                color = SmjTopLevelGlassTokens.borderColor,
                shape = shape,
            )
            .testTag("opportunity_bottom_tabs"),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(SmjAppSpacing.space4)
                .selectableGroup(),
        ) {
            // Tabs follow the declaration order of OpportunityListTab.entries. The test tag uses
            // the lowercased entry name.
            OpportunityListTab.entries.forEach { entry ->
                val selected = entry == tab
                val tabShape = RoundedCornerShape(SmjAppRadii.full)
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .height(SmjAppSizes.authModeSelector)
                        .clip(tabShape)
                        .testTag("opportunity_tab_${entry.name.lowercase()}")
                        .selectable(
                            selected = selected,
                            role = Role.Tab,
                            onClick = { onSelect(entry) },
                        ),
                    shape = tabShape,
                    color = if (selected) SmjAppColors.backgroundSurface else Color.Transparent,
                    border = if (selected) {
                        BorderStroke(SmjTopLevelGlassTokens.borderWidth, SmjTopLevelGlassTokens.highlightColor)
                    } else {
                        null
                    },
                    shadowElevation = if (selected) {
                        SmjAppElevations.authModeGlass
                    } else {
                        0.dp
                    },
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = entry.label,
                            color = if (selected) SmjAppColors.textLink else SmjAppColors.textSecondary,
                            style = SmjAppTextStyles.label,
                        )
                    }
                }
            }
        }
        // Declared after the Row, so the thin highlight line draws on top of the pills along the
        // top edge.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(horizontal = SmjTopLevelGlassTokens.highlightHorizontalInset)
                .height(SmjTopLevelGlassTokens.highlightHeight)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            SmjTopLevelGlassTokens.highlightColor,
                            Color.Transparent,
                        ),
                    ),
                    RoundedCornerShape(SmjTopLevelGlassTokens.highlightHeight),
                ),
        )
    }
}

/**
 * Label and value row on cards. Calls with label and value arguments resolve to this function, not
 * to the imported field type of the same name. The emphasized form uses the link colour and a
 * semi-bold label style.
 */
@Composable
private fun OpportunityCardField(
    label: String,
    value: String,
    maxLines: Int = 1,
    emphasized: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.width(64.dp),
            color = SmjAppColors.textTertiary,
            style = SmjAppTextStyles.caption,
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = if (emphasized) SmjAppColors.textLink else SmjAppColors.textSecondary,
            style = if (emphasized) SmjAppTextStyles.label else SmjAppTextStyles.body,
            fontWeight = if (emphasized) OemFontWeights.semiBold else FontWeight.Normal,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Plain message card. warning switches both the fill and the text to the warning colours.
 */
@Composable
internal fun OpportunityStatusCard(
    message: String,
    warning: Boolean = false,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = if (warning) SmjAppColors.stateWarningSoft else SmjAppColors.backgroundSurface,
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(SmjAppSpacing.space20),
            color = if (warning) SmjAppColors.stateWarning else SmjAppColors.textSecondary,
            style = SmjAppTextStyles.body,
        )
    }
}

/**
 * Period text for a public opportunity. The rules live in formatOpportunityPeriodRange.
 */
fun formatOpportunityPeriod(
    opportunity: Opportunity,
): String = formatOpportunityPeriodRange(
    scheduleText = opportunity.scheduleText,
    cooperationStart = opportunity.cooperationStart,
    cooperationEnd = opportunity.cooperationEnd,
)

/**
 * Budget text for a public opportunity. The rules live in formatOpportunityBudgetRange.
 */
fun formatOpportunityBudget(
    opportunity: Opportunity,
): String = formatOpportunityBudgetRange(
    budgetText = opportunity.budgetText,
    budgetMinYuan = opportunity.budgetMinYuan,
    budgetMaxYuan = opportunity.budgetMaxYuan,
)

/**
 * Submitted time in the fixed zone with month, day and HH:mm.
 */
fun formatOpportunitySubmittedAt(
    value: Instant,
): String = value
    .atZone(OpportunityZone)
    .format(OpportunityDateTimeFormatter)

/**
 * Same period rules, applied to the opportunity copy attached to a submission.
 */
fun formatOpportunityApplicationPeriod(
    value: OpportunitySubmissionOpportunity,
): String = formatOpportunityPeriodRange(
    scheduleText = value.scheduleText,
    cooperationStart = value.cooperationStart,
    cooperationEnd = value.cooperationEnd,
)

/**
 * Non-blank scheduleText, after trimming, wins over the dates. A blank string such as "  " falls
 * through to the dates.
 */
private fun formatOpportunityPeriodRange(
    scheduleText: String?,
    cooperationStart: Instant?,
    cooperationEnd: Instant?,
): String {
    val persistedText = scheduleText
        ?.trim()
        ?.takeIf(String::isNotEmpty)
    if (persistedText != null) return persistedText
    val start = cooperationStart?.atZone(OpportunityZone)?.format(OpportunityDateFormatter)
    val end = cooperationEnd?.atZone(OpportunityZone)?.format(OpportunityDateFormatter)
    return when {
        // Both ends must be present. If either is null, the whole range falls back to the
        // undetermined text rather than showing one date.
        start != null && end != null -> "$start – $end"
        else -> "执行时间待定"
    }
}

/**
 * Same budget rules, applied to the opportunity copy attached to a submission.
 */
fun formatOpportunityApplicationBudget(
    value: OpportunitySubmissionOpportunity,
): String = formatOpportunityBudgetRange(
    budgetText = value.budgetText,
    budgetMinYuan = value.budgetMinYuan,
    budgetMaxYuan = value.budgetMaxYuan,
)

/**
 * Non-blank budgetText, after trimming, wins. Otherwise both bounds are needed. If either bound is
 * null, the negotiable text is shown.
 */
private fun formatOpportunityBudgetRange(
    budgetText: String?,
    budgetMinYuan: Long?,
    budgetMaxYuan: Long?,
): String = budgetText
    ?.trim()
    ?.takeIf(String::isNotEmpty)
    ?: if (budgetMinYuan != null && budgetMaxYuan != null) {
        // Locale.US fixes the grouping separator to a comma on any device. Example: 1000 and 5000
        // give "¥1,000–5,000".
        String.format(Locale.US, "¥%,d–%,d", budgetMinYuan, budgetMaxYuan)
    } else {
        "面议"
    }

/**
 * Exhaustive mapping from status to tag text. OpportunityApplicationCard also picks the tag tone
 * per status.
 */
fun opportunityApplicationStatusLabel(
    value: OpportunityApplicationStatus,
): String = when (value) {
    OpportunityApplicationStatus.Pending -> "待处理"
    OpportunityApplicationStatus.Contacted -> "已联系"
    OpportunityApplicationStatus.Unpublished -> "已下架"
}

/**
 * A null deadline prints as a dash instead of a time.
 */
internal fun formatOpportunityDeadline(
    opportunity: Opportunity,
): String = opportunity.applicationDeadline
    ?.atZone(OpportunityZone)
    ?.format(OpportunityDateTimeFormatter)
    ?: "—"

/**
 * publishedAt is used without a null check, unlike the deadline.
 */
private fun formatOpportunityPublishedAt(
    opportunity: Opportunity,
): String = opportunity.publishedAt
    .atZone(OpportunityZone)
    .format(OpportunityDateTimeFormatter)

// Pieces of the public feed list: the tab summary, the loading row, the empty state, one row and
// the load-more button.
@Composable
private fun OpportunityPublicFeedTabs(tab: OpportunityListTab, favoritesCount: Int) {
    // Tab name on the left, item count on the right. The count is the size of the list the feed
    // received for the current tab.
    OpportunityListSummary(selectedText = tab.label, rangeText = "$favoritesCount 个商机")
}

/**
 * Spinner row shared by the feed and Applications lists. Only the text differs.
 */
@Composable
private fun OpportunityFeedLoadingIndicator(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(SmjAppSizes.iconDefault),
            color = SmjAppColors.actionPrimary,
            strokeWidth = SmjAppSizes.borderHairline,
        )
        Text(text = text, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.body)
    }
}

/**
 * Non-blank search text wins over the tab, so a Favorites search with no match shows the
 * no-results message rather than the no-favorites one.
 */
@Composable
private fun OpportunityPublicFeedEmpty(tab: OpportunityListTab, search: String) {
    OpportunityStatusCard(
        message = when {
            search.isNotBlank() -> "没有找到相关商机，换个关键词试试"
            tab == OpportunityListTab.Favorites -> "还没有收藏的商机"
            else -> "暂无商机"
        },
    )
}

@Composable
private fun OpportunityPublicFeedRow(
    entry: OpportunityListEntry,
    onOpenDetail: (Opportunity) -> Unit,
    onClearSearch: () -> Unit,
) {
    // Items open their detail with the opportunity. The promotion entry calls the handler passed
    // in as onClearSearch.
    when (entry) {
        is OpportunityListEntry.Item -> OpportunityCard(
            opportunity = entry.opportunity,
            onClick = { onOpenDetail(entry.opportunity) },
        )
        OpportunityListEntry.Promotion -> OpportunitySelfPromotionCard(onClick = onClearSearch)
    }
}

@Composable
private fun OpportunityPublicFeedLoadMore(state: OpportunityState, onLoadMore: () -> Unit) {
    // Disabled while isLoadingMore, so repeated taps cannot start overlapping page loads from this
    // button.
    OpportunityActionButton(
        label = if (state.isLoadingMore) "正在加载…" else "加载更多",
        primary = false,
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.isLoadingMore,
        onClick = onLoadMore,
    )
}
