/*
 * Delegates to SessionStore.readSession each time it is invoked.
 */
package com.belretix.selfmediastats.account

internal class SessionReadReference(private val receiver: SessionStore) {
    suspend operator fun invoke(): UserSession? = receiver.readSession()
}
