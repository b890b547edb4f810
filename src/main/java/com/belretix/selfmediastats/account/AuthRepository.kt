package com.belretix.selfmediastats.account

/**
 * These count total attempts, so 2 allows one retry.
 */
internal const val ACCOUNT_DELETION_CLEAR_ATTEMPTS = 2
internal const val ACCOUNT_DELETION_REMOTE_ATTEMPTS = 2
internal const val PASSWORD_RESET_CLEAR_ATTEMPTS = 2
