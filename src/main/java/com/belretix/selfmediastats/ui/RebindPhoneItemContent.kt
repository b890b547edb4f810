/*
 * Holds every value and callback of the phone-rebind form as an object, so one instance can be
 * rendered as a lazy-list item. Invoking it inside a LazyItemScope draws SmjMineGroup, whose
 * content hands all fourteen fields to RebindPhoneContent.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession
import kotlin.Unit

internal class RebindPhoneItemContent(
    val isVerificationStep: Boolean,
    val currentPassword: String,
    val isBusy: Boolean,
    val retainedState: MutableState<PhoneRebindUiState>,
    val session: UserSession,
    val onRequestCode: (String, String) -> Unit,
    val newPhone: String,
    val canRequest: Boolean,
    val effectiveChallenge: SmsCodeChallenge?,
    val retrySeconds: Int,
    val onConfirm: (String, String, String) -> Unit,
    val code: String,
    val canConfirm: Boolean,
    val message: String?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The arguments are positional, so their order must match RebindPhoneContent's parameter
        // list; swapping same-typed neighbours such as currentPassword, newPhone and code would
        // still compile.
        SmjMineGroup(
            content = {
                RebindPhoneContent(
                    isVerificationStep, currentPassword, isBusy, retainedState, session, onRequestCode,
                    newPhone, canRequest, effectiveChallenge, retrySeconds, onConfirm, code,
                    canConfirm, message
                )
            }
        )
    }
}
