/*
 * Captures sixteen values as a no-argument function object and forwards them, in field order, to
 * confirmedDefaultAuthLambda31 on every invocation, returning its result. Unlike the
 * seventeen-field variants, it carries no isEnabled flag and names its two-argument function
 * action rather than onSubmit.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ConfirmedDefaultAuthScreenLambda31(
    val model: AuthFlowViewModel,
    val action: Function2<*, *, *>,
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
     * The MutableState holders are passed by reference, so the target reads their current values.
     */
    override fun invoke(): Any? = confirmedDefaultAuthLambda31(
        model, action, onBack, content, stateA, stateB, stateC, intStateA,
        stateD, stateE, stateF, stateG, stateH, intStateB, block, callback
    )
}
