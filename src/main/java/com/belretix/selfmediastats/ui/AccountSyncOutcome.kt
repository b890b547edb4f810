/*
 * Enumerates three sync results: success, needs attention, or failure.
 */
package com.belretix.selfmediastats.ui

enum class AccountSyncOutcome {
    Succeeded,

    NeedsAttention,

    Failed,
}
