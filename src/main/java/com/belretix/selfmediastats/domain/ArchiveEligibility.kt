/*
 * Result of an archive check: whether it is allowed, plus an optional reason that defaults to
 * null.
 */
package com.belretix.selfmediastats.domain

data class ArchiveEligibility(val allowed: Boolean, val reason: String? = null)
