/*
 * Stores one full argument set for membershipCenterScreenBody18, so the runtime can repeat the
 * call as a Function2 of composer and flags. The stored arguments are the padding, the state,
 * fourteen callbacks and three changed-bit integers. They are fixed at construction, so each
 * replay uses the same values.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import com.belretix.selfmediastats.membership.MembershipCenterUiState

/** Recomposition entry that forwards the captured arguments together with the composer. */
internal class MembershipCenterScreenLambda18(
    private val paddingValues: PaddingValues,
    private val state: MembershipCenterUiState,
    private val lambda2: () -> Unit,
    private val lambda3: () -> Unit,
    private val lambda4: (Any?) -> Unit,
    private val lambda5: () -> Unit,
    private val lambda6: () -> Unit,
    private val lambda7: () -> Unit,
    private val lambda8: () -> Unit,
    private val lambda9: (Any?) -> Unit,
    private val lambda10: (Any?) -> Unit,
    private val lambda11: () -> Unit,
    private val lambda12: () -> Unit,
    private val lambda13: () -> Unit,
    private val lambda14: () -> Unit,
    private val lambda15: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The composer is nullable in this signature, and it is handed on without inspection.
     */
    override fun invoke(composer: Composer?, flags: Int) {
        // Order must match the body function exactly: stored values in constructor order, then
        // composer and flags. Several callbacks share a type, so a swapped pair would still
        // compile.
        membershipCenterScreenBody18(
            paddingValues,
            state,
            lambda2,
            lambda3,
            lambda4,
            lambda5,
            lambda6,
            lambda7,
            lambda8,
            lambda9,
            lambda10,
            lambda11,
            lambda12,
            lambda13,
            lambda14,
            lambda15,
            changed,
            changed1,
            changed2,
            composer,
            flags,
        )
    }
}
