/*
 * A small no-argument function object that, on each call, forwards one flag, the model and five
 * state holders in field order to confirmedDefaultAuthLambda36 and returns its result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ConfirmedDefaultAuthScreenLambda36(
    val isEnabled: Boolean,
    val model: AuthFlowViewModel,
    val stateA: MutableState<*>,
    val stateB: MutableState<*>,
    val stateC: MutableState<*>,
    val stateD: MutableState<*>,
    val intStateA: MutableIntState
) : Function0<Any?> {
    /**
     * The holders are shared with their creator, so each call sees their current values.
     */
    override fun invoke(): Any? = confirmedDefaultAuthLambda36(
        isEnabled, model, stateA, stateB, stateC, stateD, intStateA
    )
}
