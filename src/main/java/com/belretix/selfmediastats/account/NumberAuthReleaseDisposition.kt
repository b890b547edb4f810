/*
 * The release outcome; on Deferred, LazyNumberAuthClientProvider keeps its client reference unless
 * the client reports it is safe to dispose.
 */
package com.belretix.selfmediastats.account

enum class NumberAuthReleaseDisposition {
    Released,
    Deferred
}
