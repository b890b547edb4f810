/*
 * Adapts confirmedDefaultAuthLambda27 to a two-argument function that Compose can invoke with a
 * Composer and an Int. Fifteen captured values come first, in field order, and the two call-time
 * arguments are appended last.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ConfirmedDefaultAuthScreenLambda27(
    val isEnabled: Boolean,
    val isVisible: Boolean,
    val title: String,
    val action: Function2<*, *, *>,
    val callbackA: Function1<*, *>,
    val callbackB: Function1<*, *>,
    val callbackC: Function1<*, *>,
    val content: Function4<*, *, *, *, *>,
    val block: Function5<*, *, *, *, *, *>,
    val onClick: Function0<*>,
    val model: AuthFlowViewModel,
    val modifier: Modifier,
    val intA: Int,
    val intB: Int,
    val intC: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Both arguments are cast before the target runs; a null or non-Composer p1, or a non-Int p2,
     * throws at the cast.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = confirmedDefaultAuthLambda27(
        isEnabled, isVisible, title, action, callbackA, callbackB, callbackC,
        content, block, onClick, model, modifier, intA, intB, intC,
        p1 as Composer, p2 as Int
    )
}
