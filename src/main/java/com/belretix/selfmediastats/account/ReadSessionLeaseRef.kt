/*
 * Reads the current session lease from the store, giving null when the store has none.
 */
package com.belretix.selfmediastats.account

internal class ReadSessionLeaseRef(private val store: SessionStore) {
    suspend operator fun invoke(): SessionLease? = store.readSessionLease()
}
