/*
 * Holds eleven values and serves as a LazyListScope builder. Invoking it hands them, in declared
 * order, together with the scope to `DeletionVerificationContent$lambda$3`.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge

class AccountSettingsScreenKtExternalSyntheticLambda19(
    val challenge: SmsCodeChallenge,
    val firstFlag: Boolean,
    val number: Int,
    val action: Function0<Unit>,
    val firstText: String,
    val callback: Function2<*, *, *>,
    val secondText: String,
    val secondFlag: Boolean,
    val state: MutableState<*>,
    val thirdFlag: Boolean,
    val fourthFlag: Boolean,
) : Function1<LazyListScope, Unit> {
    /**
     * Four Booleans are passed by position, so reordering fields or target parameters would swap
     * flags without a compile error.
     */
    override fun invoke(scope: LazyListScope): Unit =
        `DeletionVerificationContent$lambda$3`(challenge, firstFlag, number, action, firstText, callback, secondText, secondFlag, state, thirdFlag, fourthFlag, scope)
}
