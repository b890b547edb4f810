/*
 * Adapts confirmedDefaultAuthLambda6 to a two-argument function taking a Composer and an Int. Its
 * twelve captured values, including a Modifier, are forwarded in field order, followed by the two
 * call-time arguments.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ConfirmedDefaultAuthScreenLambda6(
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val number: Int,
    val text: String,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val callback: Function1<*, *>,
    val modifier: Modifier,
    val thirdFlag: Boolean,
    val intA: Int,
    val intB: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * A null or non-Composer p1, or a non-Int p2, throws at the cast before the target runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = confirmedDefaultAuthLambda6(
        firstFlag, secondFlag, number, text, firstAction, secondAction, thirdAction,
        callback, modifier, thirdFlag, intA, intB,
        p1 as Composer, p2 as Int
    )
}
