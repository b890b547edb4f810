/*
 * Declares the suspend calls for membership entitlement, catalog, subscriptions, orders, point and
 * code redemptions, new-user offers and paged records.
 */
package com.belretix.selfmediastats.membership

interface MembershipApi {
    suspend fun entitlement(): MembershipEntitlement
    suspend fun catalog(): MembershipCatalog
    suspend fun subscription(): MembershipSubscription?
    suspend fun cancelSubscription(): MembershipSubscription
    suspend fun order(orderId: String): MembershipOrder
    /**
     * Callers supply the idempotency key here, as they do for both redemption calls.
     */
    suspend fun createOrder(
        productId: MembershipProductId,
        provider: PaymentProviderId,
        idempotencyKey: String,
    ): MembershipOrder
    suspend fun cancelOrder(orderId: String): MembershipOrder
    suspend fun redeemProWithPoints(idempotencyKey: String): MembershipRedemptionResult
    suspend fun newUserProOffer(): NewUserProOffer
    suspend fun claimNewUserPro(): NewUserProOffer
    suspend fun redeemProWithCode(
        code: String,
        idempotencyKey: String,
    ): MembershipCodeRedemptionResult

    /**
     * Paged by cursor; a call without arguments sends a null cursor and a limit of 20.
     */
    suspend fun membershipRecords(
        cursor: String? = null,
        limit: Int = 20,
    ): MembershipRecordsPage
}
