/*
 * Records a payment provider's availability and supported billing modes, with no modes by default.
 */
package com.belretix.selfmediastats.membership

data class PaymentProviderAvailability(
    val id: PaymentProviderId,
    val displayName: String,
    val available: Boolean,
    val billingModes: Set<MembershipBillingMode> = emptySet(),
)
