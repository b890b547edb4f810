/*
 * Turns confirmedDefaultAuthLambda3 into a two-argument function taking a Composer and an Int, as
 * Compose passes when it invokes a composable lambda. Nineteen values fixed at construction,
 * including a FocusRequester, texts, flags and callbacks, are forwarded first in field order,
 * followed by the two call-time arguments.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

class ConfirmedDefaultAuthScreenLambda3(
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val fourthText: String,
    val firstFlag: Boolean,
    val number: Int,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val fifthText: String,
    val focusRequester: FocusRequester,
    val firstCallback: Function1<*, *>,
    val secondCallback: Function1<*, *>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val thirdCallback: Function1<*, *>,
    val fourthAction: Function0<*>,
    val intA: Int,
    val intB: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The casts run before the target does, so a null or non-Composer p1, or a non-Int p2, throws
     * here; any value the target returns passes straight back to the caller.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = confirmedDefaultAuthLambda3(
        firstText, secondText, thirdText, fourthText, firstFlag, number,
        secondFlag, thirdFlag, fifthText, focusRequester,
        firstCallback, secondCallback, firstAction, secondAction,
        thirdAction, thirdCallback, fourthAction, intA, intB,
        p1 as Composer, p2 as Int
    )
}
