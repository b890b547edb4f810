/*
 * Defines two user-facing Chinese messages: login state changed, please retry; and logout
 * unfinished, it will retry next time or you can log in again.
 */
@file:JvmName("LoginPromptRuntimePolicyKt")

package com.belretix.selfmediastats.account

internal const val LOGIN_PROMPT_STATE_CHANGED_MESSAGE = "登录状态已变化，请重试"

internal const val LOGOUT_CLEANUP_RETRY_MESSAGE = "退出未完成，将在下次打开时重试；也可重新登录"
