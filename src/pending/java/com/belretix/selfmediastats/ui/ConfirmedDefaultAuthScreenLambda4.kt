/*
 * Wraps confirmedDefaultAuthLambda4 as a two-argument function that takes a Composer and an Int at
 * call time. Eighteen captured values, namely texts, four flags, a number and several callbacks
 * and actions, are passed first in field order, and the two call-time arguments follow.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composer

class ConfirmedDefaultAuthScreenLambda4(
    val firstText: String,
    val secondText: String,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val number: Int,
    val thirdFlag: Boolean,
    val fourthFlag: Boolean,
    val thirdText: String,
    val firstCallback: Function1<*, *>,
    val secondCallback: Function1<*, *>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val thirdCallback: Function1<*, *>,
    val fifthAction: Function0<*>,
    val intA: Int,
    val intB: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Both casts happen before the target is called, so a null or non-Composer p1, or a non-Int
     * p2, throws at the cast. Whatever the target returns comes back unchanged.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = confirmedDefaultAuthLambda4(
        firstText, secondText, firstFlag, secondFlag, number,
        thirdFlag, fourthFlag, thirdText,
        firstCallback, secondCallback, firstAction, secondAction,
        thirdAction, fourthAction, thirdCallback, fifthAction,
        intA, intB, p1 as Composer, p2 as Int
    )
}
