/*
 * Stores seventeen captured values, laid out like ConfirmedDefaultAuthScreenLambda18 and
 * ConfirmedDefaultAuthScreenLambda24, and on each no-argument invocation forwards them in field
 * order to confirmedDefaultAuthLambda28, returning that result. The state-holder fields are shared
 * references, so the target sees whatever values they hold at call time.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ConfirmedDefaultAuthScreenLambda28(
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
     * Keep this argument order in step with the target's signature, because reordering the
     * wildcard-typed holders would still compile.
     */
    override fun invoke(): Any? = confirmedDefaultAuthLambda28(
        isEnabled, model, onSubmit, onBack, content, stateA, stateB, stateC,
        intStateA, stateD, stateE, stateF, stateG, stateH, intStateB, block,
        callback
    )
}
