/*
 * Holds twelve values and serves as a LazyListScope builder. Invoking it passes them in declared
 * order, with the scope last, to `AccountRootContent$lambda$25`.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.UserSession

class AccountSettingsScreenKtExternalSyntheticLambda8(
    val firstText: String,
    val secondText: String,
    val session: UserSession,
    val thirdText: String,
    val firstAction: Function0<Unit>,
    val state: MutableState<*>,
    val secondAction: Function0<Unit>,
    val thirdAction: Function0<Unit>,
    val fourthAction: Function0<Unit>,
    val flag: Boolean,
    val fifthAction: Function0<Unit>,
    val sixthAction: Function0<Unit>,
) : Function1<LazyListScope, Unit> {
    /**
     * Six Function0 actions and three Strings are matched only by position, so any reordering
     * would silently wire the wrong handler or text.
     */
    override fun invoke(scope: LazyListScope): Unit =
        `AccountRootContent$lambda$25`(firstText, secondText, session, thirdText, firstAction, state, secondAction, thirdAction, fourthAction, flag, fifthAction, sixthAction, scope)
}
