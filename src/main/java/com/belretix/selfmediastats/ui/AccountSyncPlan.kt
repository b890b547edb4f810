/*
 * Enumerates five sync plans, including asking the user or requiring an upgrade.
 */
package com.belretix.selfmediastats.ui

internal enum class AccountSyncPlan {
    Merge,
    BackupOnly,
    RemoteOnly,
    AskUser,
    UpgradeRequired,
}
