/*
 * Outcomes of completing a login attempt: activated, repeated, or superseded.
 */
package com.belretix.selfmediastats.account

enum class AccountLoginCompletionResult {
    Completed,
    AlreadyCompleted,
    Stale,
}
