/*
 * Distinguishes sync started after login from sync started manually.
 */
package com.belretix.selfmediastats.ui

internal enum class AccountSyncTrigger {
    PostLogin,

    Manual,
}
