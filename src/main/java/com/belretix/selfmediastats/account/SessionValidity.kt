/*
 * The four states that a session check can report.
 */
package com.belretix.selfmediastats.account

enum class SessionValidity {
    Loading,
    Valid,
    RecoverableFailure,
    Invalid,
}
