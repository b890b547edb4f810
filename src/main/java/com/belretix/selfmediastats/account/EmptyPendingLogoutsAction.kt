/*
 * Always yields an empty pending-logout list, so callers find nothing left to complete.
 */
package com.belretix.selfmediastats.account

internal class EmptyPendingLogoutsAction {
    suspend operator fun invoke(): List<PendingLogout> = emptyList()
}
