/*
 * Returns the pending logouts the store reports, passing the list through unchanged.
 */
package com.belretix.selfmediastats.account

internal class ReadPendingLogoutsRef(private val store: SessionStore) {
    suspend operator fun invoke(): List<PendingLogout> = store.readPendingLogouts()
}
