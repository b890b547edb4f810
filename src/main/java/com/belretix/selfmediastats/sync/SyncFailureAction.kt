/*
 * Lists three ways to handle a failed sync: retry, notify then fail, or fail silently.
 */
package com.belretix.selfmediastats.sync

enum class SyncFailureAction {
    Retry,
    NotifyAndFail,
    FailSilently
}
