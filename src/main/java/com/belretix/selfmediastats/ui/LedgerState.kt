package com.belretix.selfmediastats.ui

/** Ready once the session and business layers point at the same ledger. */
fun ledgerPresentationIsReady(
    sessionLedgerId: String?,
    businessLedgerId: String?,
): Boolean = sessionLedgerId == businessLedgerId

/** A mutation is safe only when session and business agree on a ledger and the target, if given, is that ledger. */
fun ledgerMutationIsSafe(
    sessionLedgerId: String?,
    businessLedgerId: String?,
    targetLedgerId: String?,
): Boolean = sessionLedgerId != null &&
    sessionLedgerId == businessLedgerId &&
    (targetLedgerId.isNullOrBlank() || targetLedgerId == sessionLedgerId)
