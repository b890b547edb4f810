/*
 * Equality covers all three fields, so a change in generation, user ID or gate makes a new
 * boundary.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.LoginGateDestination

/**
 * 账号提示的呈现边界：捕获账号代际、活跃用户 ID 和门禁状态。
 *
 * 仅当门禁为 App 且账号代际与用户 ID 均存在时，才允许呈现账号反馈。
 */
internal data class AccountFeedbackBoundary(
    val accountGeneration: Long?,
    val activeUserId: String?,
    val gate: LoginGateDestination,
) {
    /**
     * Example: gate App, generation 3, user ID null gives false.
     */
    val allowsAccountFeedback: Boolean
        get() = gate == LoginGateDestination.App &&
            accountGeneration != null &&
            activeUserId != null
}
