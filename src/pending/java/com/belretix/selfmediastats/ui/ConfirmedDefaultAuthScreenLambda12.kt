/*
 * Packs eighteen captured values into a no-argument function object, and each call hands all of
 * them, in declaration order, to confirmedDefaultAuthLambda12 and returns its result unchanged.
 * The fields never change after construction, but the state holders stay shared with whoever
 * created them.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ConfirmedDefaultAuthScreenLambda12(
    val stateA: MutableState<*>,
    val stateB: MutableState<*>,
    val stateC: MutableState<*>,
    val isEnabled: Boolean,
    val model: AuthFlowViewModel,
    val onSubmit: Function2<*, *, *>,
    val onBack: Function0<*>,
    val content: Function4<*, *, *, *, *>,
    val stateD: MutableState<*>,
    val stateE: MutableState<*>,
    val stateF: MutableState<*>,
    val intStateA: MutableIntState,
    val stateG: MutableState<*>,
    val stateH: MutableState<*>,
    val stateI: MutableState<*>,
    val intStateB: MutableIntState,
    val block: Function5<*, *, *, *, *, *>,
    val callback: Function1<*, *>
) : Function0<Any?> {
    /**
     * The target reads the holders' current values, not copies taken at construction; the
     * star-projected types let two state holders be swapped without a compile error.
     */
    override fun invoke(): Any? = confirmedDefaultAuthLambda12(
        stateA, stateB, stateC, isEnabled, model, onSubmit, onBack, content,
        stateD, stateE, stateF, intStateA, stateG, stateH, stateI, intStateB,
        block, callback
    )
}
