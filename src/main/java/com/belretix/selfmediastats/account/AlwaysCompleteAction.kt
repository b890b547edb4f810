/*
 * Reports any pending logout as completed without doing work, always returning true.
 */
package com.belretix.selfmediastats.account

internal class AlwaysCompleteAction {
    suspend operator fun invoke(logout: PendingLogout): Boolean = true
}
