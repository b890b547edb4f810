/*
 * Holds seventeen captured values as a no-argument function object whose invocation forwards them
 * unchanged, in field order, to confirmedDefaultAuthLambda18 and returns whatever that call
 * yields. Because the MutableState and MutableIntState fields are references, repeated calls
 * observe any writes made to them between invocations.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ConfirmedDefaultAuthScreenLambda18(
    val isEnabled: Boolean,
    val model: AuthFlowViewModel,
    val onSubmit: Function2<*, *, *>,
    val onBack: Function0<*>,
    val content: Function4<*, *, *, *, *>,
    val stateA: MutableState<*>,
    val stateB: MutableState<*>,
    val stateC: MutableState<*>,
    val intStateA: MutableIntState,
    val stateD: MutableState<*>,
    val stateE: MutableState<*>,
    val stateF: MutableState<*>,
    val stateG: MutableState<*>,
    val stateH: MutableState<*>,
    val intStateB: MutableIntState,
    val block: Function5<*, *, *, *, *, *>,
    val callback: Function1<*, *>
) : Function0<Any?> {
    /**
     * The order here must match the target's parameter list exactly, since wildcard types leave
     * same-shaped holders interchangeable.
     */
    override fun invoke(): Any? = confirmedDefaultAuthLambda18(
        isEnabled, model, onSubmit, onBack, content, stateA, stateB, stateC,
        intStateA, stateD, stateE, stateF, stateG, stateH, intStateB, block,
        callback
    )
}
