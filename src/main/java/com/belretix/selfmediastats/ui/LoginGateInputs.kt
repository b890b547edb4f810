/*
 * Carries the values a login gate decides on; by default it is unresolved, has no session and is
 * not invalidated.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.account.UserSession

// 登录闸门决策输入。
//   [isResolved]         = 闸门是否已完成判定。
//   [session]            = 当前会话，未登录时为 null。
//   [sessionInvalidated] = 会话是否已被判定为无效。
internal data class LoginGateInputs(
    val isResolved: Boolean = false,
    val session: UserSession? = null,
    val sessionInvalidated: Boolean = false
) {
    /**
     * True whenever a session object is present, even when sessionInvalidated is also set.
     */
    val hasSession: Boolean get() = session != null
}
