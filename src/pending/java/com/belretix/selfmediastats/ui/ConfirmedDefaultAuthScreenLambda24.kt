/*
 * Captures seventeen values with the same field list as ConfirmedDefaultAuthScreenLambda18 and,
 * when invoked with no arguments, forwards them in field order to confirmedDefaultAuthLambda24
 * instead, returning its result. The shared state holders mean each invocation works on current
 * values rather than those present at construction.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ConfirmedDefaultAuthScreenLambda24(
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
     * The parameter order matters because the state holders are star-projected, so a reordering
     * among them would still compile.
     */
    override fun invoke(): Any? = confirmedDefaultAuthLambda24(
        isEnabled, model, onSubmit, onBack, content, stateA, stateB, stateC,
        intStateA, stateD, stateE, stateF, stateG, stateH, intStateB, block,
        callback
    )
}
