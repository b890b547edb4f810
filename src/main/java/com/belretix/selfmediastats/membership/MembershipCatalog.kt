package com.belretix.selfmediastats.membership

/**
 * All lists default to empty, so callers never handle null.
 */
data class MembershipCatalog(
    val products: List<MembershipProductOffer> = emptyList(),
    val pointsProducts: List<MembershipPointsOffer> = emptyList(),
    val providers: List<PaymentProviderAvailability> = emptyList(),
)
