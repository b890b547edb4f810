/*
 * Does nothing and returns Unit when invoked, for a session step needing no work.
 */
package com.belretix.selfmediastats.account

internal class NoOpSessionAction {
    suspend operator fun invoke() = Unit
}
