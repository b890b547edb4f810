package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunitySubmissionSummary
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException

private val OpportunityDateFormatter = DateTimeFormatter.ofPattern(
    "M月d日",
    Locale.SIMPLIFIED_CHINESE,
)
private val OpportunityDateTimeFormatter = DateTimeFormatter.ofPattern(
    "M月d日 HH:mm",
    Locale.SIMPLIFIED_CHINESE,
)
private val OpportunityZone: ZoneId = ZoneId.of("Asia/Shanghai")
private const val OpportunityApplicationsEmptyDescription = "从精选商机发送名片后，会在这里显示处理状态"

fun resolveOpportunityTabRequest(
    current: OpportunityListTab,
    requested: OpportunityListTab,
    isLoggedIn: Boolean,
): OpportunityTabRequest =
    if (requested.requiresLogin && !isLoggedIn) {
        // The current tab stays selected and the requested tab is kept as pending until login.
        OpportunityTabRequest(current, requested)
    } else {
        OpportunityTabRequest(requested, null)
    }

fun resumeOpportunityTabAfterLogin(target: OpportunityListTab?): OpportunityListTab? =
    target?.takeIf(OpportunityListTab::requiresLogin)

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

fun consumePendingOpportunityTabAfterLogin(
    pending: OpportunityListTab?,
    isLoggedIn: Boolean,
): OpportunityTabResumeDecision {
    val target = resumeOpportunityTabAfterLogin(pending)
    return if (isLoggedIn) {
        OpportunityTabResumeDecision(selectedTab = target, pendingResumeTab = null)
    } else {
        // While still logged out, the target stays pending and the selection is left unchanged.
        OpportunityTabResumeDecision(selectedTab = null, pendingResumeTab = target)
    }
}

fun opportunityApplicationDetailId(summary: OpportunitySubmissionSummary): String? =
    summary.opportunityId.takeIf { summary.canOpenPublicDetail }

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
    // Summaries without an openable public detail return before a lease is begun.
    val detailId = opportunityApplicationDetailId(summary) ?: return null
    val lease = coordinator.begin(ownerKey, navigationContextKey)
    val result = try {
        load(detailId)
    } catch (cause: CancellationException) {
        throw cause
    } catch (throwable: Throwable) {
        // A failure surfaces only if this lease is still current for the same owner and navigation
        // context; a stale failure is dropped as null.
        if (coordinator.canApply(lease, currentOwnerKey(), currentNavigationContextKey(), canApply())) {
            throw throwable
        }
        return null
    }
    // A success from a superseded request is discarded the same way, so a late response never
    // overwrites newer state.
    return if (coordinator.canApply(lease, currentOwnerKey(), currentNavigationContextKey(), canApply())) {
        result
    } else {
        null
    }
}

fun opportunityListEntries(
    opportunities: List<Opportunity>,
    showPromotion: Boolean,
): List<OpportunityListEntry> =
    if (showPromotion && opportunities.size >= 3) {
        opportunities.flatMapIndexed { index, opportunity ->
            buildList {
                add(OpportunityListEntry.Item(opportunity))
                if (index == 2) add(OpportunityListEntry.Promotion)
            }
        }
    } else {
        opportunities.map(OpportunityListEntry::Item)
    }
