/*
 * Puts a floating tab bar at the bottom of a Box and connects its taps to the app's shared
 * navigation holders. SelfMediaBottomNavigation builds two remembered callbacks, one for switching
 * tabs and one for opening the editor on a fresh Deal, and hands them to H5BottomNavigation. That
 * composable only draws: it lays out one equal-width slot per AppTab, with the add button in the
 * middle. Each tap is reported back through the callbacks. The scroll controller's offset and
 * alpha move and fade the whole bar through its graphics layer without changing its layout.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.membership.MembershipCenterUiState

// 滚动偏移和透明度在 graphicsLayer 中读取，只作用于导航栏的图层。
@Composable
internal fun SelfMediaBottomNavigation(
    boxScope: BoxScope,
    membershipCenterState: State<MembershipCenterUiState>,
    state: State<SelfMediaUiState>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    scrollController: BottomNavigationScrollController,
    selectedTab: MutableState<AppTab>,
    homeSubScreen: MutableState<HomeSubScreen>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    ordersNavigation: MutableState<OrdersNavigationState>,
    ordersSelectedYear: MutableState<String?>,
    orderTabDetailDeal: MutableState<Deal?>,
    freeDealLimitVisible: MutableState<Boolean>,
    editingDeal: MutableState<Deal?>
) {
    // remember has no keys here, so this lambda is built once and keeps the holders passed in on
    // first composition. Because holders rather than values are passed, selectTab works on
    // whatever they hold when a tab is tapped. Keeping the same instance also keeps onTabSelected
    // equal across recompositions.
    val tabSelectionCallback: (AppTab) -> Unit = remember {
        { tab: AppTab ->
            selectTab(
                selectedTab = selectedTab,
                homeSubScreen = homeSubScreen,
                homeSubScreenHistory = homeSubScreenHistory,
                mineSubScreen = mineSubScreen,
                mineSubScreenHistory = mineSubScreenHistory,
                ordersNavigation = ordersNavigation,
                ordersSelectedYear = ordersSelectedYear,
                orderTabDetailDeal = orderTabDetailDeal,
                tab = tab
            )
        }
    }
    // The lambda is rebuilt only when one of these three instances changes. The other holders it
    // uses stay as they were when it was last built.
    val addDealCallback: () -> Unit = remember(membershipCenterState, state, opportunityApplicationDetailCoordinator) {
        {
            // A new default Deal() is created on each tap, so the editor always starts from an
            // unsaved deal. Membership state and the free-deal-limit flag travel with it into
            // openEditorForDeal.
            openEditorForDeal(
                membershipCenterState = membershipCenterState,
                selfMediaState = state,
                freeDealLimitVisible = freeDealLimitVisible,
                selectedTab = selectedTab,
                ordersNavigation = ordersNavigation,
                orderTabDetailDeal = orderTabDetailDeal,
                editingDeal = editingDeal,
                opportunityApplicationDetailCoordinator = opportunityApplicationDetailCoordinator,
                homeSubScreen = homeSubScreen,
                homeSubScreenHistory = homeSubScreenHistory,
                mineSubScreen = mineSubScreen,
                deal = Deal()
            )
        }
    }
    // This function is not a BoxScope extension, so with(boxScope) is needed to reach the scoped
    // align modifier that pins the bar to the bottom centre.
    H5BottomNavigation(
        selectedTab = selectedTab.value,
        onTabSelected = tabSelectionCallback,
        onAddDeal = addDealCallback,
        modifier = with(boxScope) { Modifier.align(Alignment.BottomCenter) }
            .graphicsLayer {
                // translationY is in pixels, and positive values move the bar down. Alpha runs
                // from 0, invisible, to 1, opaque.
                translationY = scrollController.offsetPx
                alpha = scrollController.alpha
            }
    )
}

/**
 * The floating tab bar: the four tabs with the add button in the middle.
 */
@Composable
internal fun H5BottomNavigation(
    selectedTab: AppTab,
    onTabSelected: (AppTab) -> Unit,
    onAddDeal: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The insets and spacing come before Surface applies its shape and colour, so they stay
    // outside the card. The rounded card thus floats above the system navigation area, with 16dp
    // side margins and 8dp above and below.
    Surface(
        modifier = modifier
            .navigationBarsPadding()
            .padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space8)
            .fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = 8.dp,
    ) {
        // Each child gets weight 1f. Four tabs plus the add button give five equal slots across
        // the 64dp-high row.
        Row(
            modifier = Modifier.height(64.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The when at 154 has no else branch, so AppTab has exactly four entries. size / 2 is
            // then 2, and the add button is emitted before the third entry, in the centre of the
            // five slots.
            AppTab.entries.forEachIndexed { index, tab ->
                if (index == AppTab.entries.size / 2) {
                    // The outer Box takes a full weighted slot, like a tab, while the inner 44dp
                    // circle is the visible button. clip comes before background so the fill is
                    // circular.
                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .background(SmjAppColors.actionPrimary)
                                .clickable(onClick = onAddDeal),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The button has no text label, so this description is its only
                            // accessible name.
                            Icon(SmjAppIcons.add, contentDescription = "新建商单", tint = Color.White)
                        }
                    }
                }
                // Exactly one tab matches selectedTab, and that one gets the primary colour for
                // both icon and label.
                val selected = tab == selectedTab
                // selectable with Role.Tab exposes the selected state to accessibility services.
                // Tapping the already-selected tab still calls onTabSelected. The test tag uses
                // the enum name, e.g. bottom_nav_Home for AppTab.Home.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(selected = selected, role = Role.Tab, onClick = { onTabSelected(tab) })
                        .testTag("bottom_nav_${tab.name}"),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The icon has no description because the Text label below gives the tab its
                    // name.
                    Icon(
                        imageVector = when (tab) {
                            AppTab.Home -> Icons.Rounded.Home
                            AppTab.Orders -> SmjAppIcons.list
                            AppTab.Statistics -> SmjAppIcons.insights
                            AppTab.Mine -> SmjAppIcons.profile
                        },
                        contentDescription = null,
                        tint = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                    )
                    Text(
                        text = tab.label,
                        fontSize = 11.sp,
                        color = if (selected) SmjAppColors.actionPrimary else SmjAppColors.textSecondary,
                    )
                }
            }
        }
    }
}

