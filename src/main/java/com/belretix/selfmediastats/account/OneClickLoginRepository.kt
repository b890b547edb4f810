package com.belretix.selfmediastats.account

/**
 * Exchanges a number-authentication grant for an account session.
 */
interface OneClickLoginRepository {
    /**
     * Returning a session does not persist it; commitOneClickSession does that separately.
     */
    suspend fun requestOneClickSession(request: OneClickLoginRequest): UserSession

    /** Persists a session produced by one-tap login. */
    suspend fun commitOneClickSession(session: UserSession)
}
