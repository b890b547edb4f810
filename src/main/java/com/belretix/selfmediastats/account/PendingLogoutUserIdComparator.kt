/*
 * Orders PendingLogout entries ascending by their userId, using compareValues.
 */
package com.belretix.selfmediastats.account

private class PendingLogoutUserIdComparator : Comparator<PendingLogout> {
    override fun compare(a: PendingLogout, b: PendingLogout): Int =
        compareValues(a.userId, b.userId)
}
