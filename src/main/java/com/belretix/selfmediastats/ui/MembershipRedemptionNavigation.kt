/*
 * Routes Mine sub-screen requests around login: a logged-out request is parked as pending and asks
 * for login, the pending target is later released only to a matching or unowned user, and session
 * loss can keep a redemption target pending.
 */
package com.belretix.selfmediastats.ui

fun authenticatedMineDestinationDecision(
    target: MineSubScreen,
    isLoggedIn: Boolean,
): AuthenticatedMineDestinationDecision {
    return if (isLoggedIn) {
        AuthenticatedMineDestinationDecision(
            target = target,
        )
    } else {
        AuthenticatedMineDestinationDecision(
            pending = target,
            shouldLaunchLogin = true,
        )
    }
}

fun consumePendingAuthenticatedMineDestination(
    pending: MineSubScreen?,
    pendingOwnerUserId: String?,
    currentUserId: String?,
): PendingMineDestinationConsumption {
    return when {
        pending == null -> PendingMineDestinationConsumption()
        // No user yet, so the destination stays pending until one signs in.
        currentUserId == null -> PendingMineDestinationConsumption(remainingPending = pending)
        // A target owned by another user is dropped; a null owner falls through and is delivered.
        pendingOwnerUserId != null && pendingOwnerUserId != currentUserId -> {
            PendingMineDestinationConsumption()
        }
        else -> PendingMineDestinationConsumption(target = pending)
    }
}

fun pendingRedemptionDestinationOnSessionLoss(
    existingPending: MineSubScreen?,
    isRedemptionContext: Boolean,
    isSubmitting: Boolean,
    isExplicitClear: Boolean,
): MineSubScreen? {
    if (isExplicitClear) return null

    // An existing pending target wins; otherwise only an in-flight redemption submission survives.
    return existingPending ?: if (isRedemptionContext && isSubmitting) {
        MineSubScreen.MembershipRedemption
    } else {
        null
    }
}
