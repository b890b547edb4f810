package com.belretix.selfmediastats.ui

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
private fun BoxScope.BottomNavigationHost(
    membershipCenterState: State<MembershipCenterUiState>,
    state: State<SelfMediaUiState>,
    opportunityApplicationDetailCoordinator: OpportunityApplicationDetailRequestCoordinator,
    bottomNavScrollController: BottomNavigationScrollController,
    selectedTab: MutableState<AppTab>,
    homeSubScreen: MutableState<HomeSubScreen?>,
    homeSubScreenHistory: MutableState<List<HomeSubScreen>>,
    mineSubScreen: MutableState<MineSubScreen?>,
    mineSubScreenHistory: MutableState<List<MineSubScreen>>,
    ordersNavigation: MutableState<OrdersNavigationState>,
    ordersSelectedYear: MutableState<String>,
    orderTabDetailDeal: MutableState<Deal?>,
    freeDealLimitVisible: MutableState<Boolean>,
    editingDeal: MutableState<Deal?>
) {
    // Built once with no keys, so it keeps the holders from the first composition, and its stable
    // identity does not make H5BottomNavigation see a changed callback.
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
    // Only these three are keys. The MutableState holders are captured as they were when the
    // lambda was built, and swapping them alone does not rebuild it.
    val addDealCallback: () -> Unit = remember(membershipCenterState, state, opportunityApplicationDetailCoordinator) {
        {
            // A fresh Deal() on every tap, so the editor opens on default values and never on a
            // deal edited earlier.
            openEditorForDeal(
                membershipCenterState = membershipCenterState,
                state = state,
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
    // The offset and alpha are only read inside the layer block below, so this call site itself
    // takes no scroll values.
    H5BottomNavigation(
        selectedTab = selectedTab.value,
        onTabSelected = tabSelectionCallback,
        onAddDeal = addDealCallback,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .graphicsLayer {
                translationY = bottomNavScrollController.offsetPx
                alpha = bottomNavScrollController.alpha
            }
    )
}
