package com.belretix.selfmediastats.membership

/**
 * All lists default to empty, so callers never handle null.
 */
data class MembershipCatalog(
    val products: List<MembershipProductOffer> = emptyList(),
    val pointsProducts: List<MembershipPointsOffer> = emptyList(),
    val providers: List<PaymentProviderAvailability> = emptyList(),
)

/**
 * The catalog shown before the server has answered. Prices and offers come only from the server,
 * so nothing is confirmed yet and the catalog is empty until the first load.
 */
fun confirmedMembershipCatalog(): MembershipCatalog = MembershipCatalog()
