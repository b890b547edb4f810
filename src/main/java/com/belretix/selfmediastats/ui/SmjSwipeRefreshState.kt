package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * The pull-to-refresh state of the app's refreshable lists; it shows the indicator while
 * isRefreshing is true.
 */
@Composable
internal fun smjSwipeRefreshState(isRefreshing: Boolean): SwipeRefreshState =
    rememberSwipeRefreshState(isRefreshing)
