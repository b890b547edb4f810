/*
 * One shared instance, so every caller using it deduplicates refreshes together.
 */
package com.belretix.selfmediastats.account

internal val sessionRefreshSingleFlight = SessionRefreshSingleFlight()
