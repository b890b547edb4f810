/*
 * Holds ranked project and platform lists, the UI state, two MutableState holders and the
 * orders-navigation callback. invoke forwards all of them, with the LazyListScope it receives, to
 * selfMediaStatsAppContent26.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.domain.YearlyRevenue
import java.time.YearMonth
import kotlin.jvm.functions.Function1

/**
 * selectedPlatform and expandedRevenueMonth are passed as MutableState holders rather than values.
 * The target can therefore read and write them, and writes reach whoever created the holders.
 * normalizedSelectedPlatform arrives alongside as a separate non-null String.
 */
internal class SelfMediaStatsAppLambda364(
    private val `$rankedProjects`: List<ProjectStats>,
    private val `$rankedPlatforms`: List<PlatformStats>,
    private val `$state`: SelfMediaUiState,
    private val `$selectedPlatform`: MutableState<String?>,
    private val `$normalizedSelectedPlatform`: String,
    private val `$expandedRevenueMonth`: MutableState<YearMonth?>,
    private val `$rollingRevenue`: YearlyRevenue,
    private val `$onNavigateOrders`: (OrdersNavigationState) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        selfMediaStatsAppContent26(
            `$rankedProjects`,
            `$rankedPlatforms`,
            `$state`,
            `$selectedPlatform`,
            `$normalizedSelectedPlatform`,
            `$expandedRevenueMonth`,
            `$rollingRevenue`,
            `$onNavigateOrders`,
            p1
        )
    }
}
