/*
 * Holds fourteen values and serves as a LazyListScope builder. Invoking it forwards them in
 * declared order, plus the scope, to `SmsActionConfirmationPage$lambda$10`.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession

class AccountSettingsScreenKtExternalSyntheticLambda2(
    val firstFlag: Boolean,
    val challenge: SmsCodeChallenge,
    val firstText: String,
    val secondFlag: Boolean,
    val state: MutableState<*>,
    val session: UserSession,
    val callback: Function2<*, *, *>,
    val secondText: String,
    val thirdFlag: Boolean,
    val number: Int,
    val content: Function3<*, *, *, *>,
    val thirdText: String,
    val fourthFlag: Boolean,
    val fourthText: String,
) : Function1<LazyListScope, Unit> {
    /**
     * Four Strings and four Booleans are matched only by position, so the field order here must
     * track the target's parameter order exactly, or texts and flags would be swapped silently.
     */
    override fun invoke(scope: LazyListScope): Unit =
        `SmsActionConfirmationPage$lambda$10`(firstFlag, challenge, firstText, secondFlag, state, session, callback, secondText, thirdFlag, number, content, thirdText, fourthFlag, fourthText, scope)
}
