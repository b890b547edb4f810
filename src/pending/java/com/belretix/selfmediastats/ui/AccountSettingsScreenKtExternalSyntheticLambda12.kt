/*
 * Holds sixteen values and acts as a function of a Composer and an Int. Invoking it passes all
 * sixteen in declared order, followed by the composer and flags, to
 * `AccountSettingsLayout$lambda$19`.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import com.belretix.selfmediastats.account.UserSession

class AccountSettingsScreenKtExternalSyntheticLambda12(
    val session: UserSession,
    val firstText: String,
    val secondText: String,
    val padding: PaddingValues,
    val flag: Boolean,
    val thirdText: String,
    val firstAction: Function0<Unit>,
    val secondAction: Function0<Unit>,
    val callback: Function1<*, *>,
    val thirdAction: Function0<Unit>,
    val fourthAction: Function0<Unit>,
    val fifthAction: Function0<Unit>,
    val sixthAction: Function0<Unit>,
    val seventhAction: Function0<Unit>,
    val changedFlags: Int,
    val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Arguments are matched by position only, and several share a type: seven Function0 actions,
     * three Strings and two Ints. Reordering fields or target parameters would therefore swap
     * values without a compile error.
     */
    override fun invoke(composer: Composer, flags: Int): Unit =
        `AccountSettingsLayout$lambda$19`(session, firstText, secondText, padding, flag, thirdText, firstAction, secondAction, callback, thirdAction, fourthAction, fifthAction, sixthAction, seventhAction, changedFlags, defaultFlags, composer, flags)
}
