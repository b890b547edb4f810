/*
 * Makes confirmedDefaultAuthLambda9 callable as a two-argument function taking a Composer and an
 * Int. Sixteen values fixed at construction, namely texts, two numbers, flags, callbacks and
 * actions, are forwarded first in field order, and the two call-time arguments are appended last.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composer

class ConfirmedDefaultAuthScreenLambda9(
    val firstText: String,
    val secondText: String,
    val firstNumber: Int,
    val firstFlag: Boolean,
    val secondNumber: Int,
    val secondFlag: Boolean,
    val thirdText: String,
    val firstCallback: Function1<*, *>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val secondCallback: Function1<*, *>,
    val fifthAction: Function0<*>,
    val intA: Int,
    val intB: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Both casts run before the call, so a null or non-Composer p1, or a non-Int p2, throws here.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = confirmedDefaultAuthLambda9(
        firstText, secondText, firstNumber, firstFlag, secondNumber,
        secondFlag, thirdText, firstCallback, firstAction,
        secondAction, thirdAction,
        fourthAction, secondCallback, fifthAction,
        intA, intB, p1 as Composer, p2 as Int
    )
}
