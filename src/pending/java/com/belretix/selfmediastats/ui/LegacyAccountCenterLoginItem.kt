/*
 * Wraps LegacyPhoneLoginScreen as receiver-style lazy-list item content and passes the login
 * callback straight through to that screen.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
private class LegacyAccountCenterLoginItem(
    private val onLoginClick: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        LegacyPhoneLoginScreen(onLoginClick)
    }
}
