package com.belretix.selfmediastats.account

/**
 * Signals that no usable session lease exists, and its message prompts the user to log in again.
 */
class SessionLeaseUnavailableException : IllegalStateException("登录已过期，请重新登录账号")
