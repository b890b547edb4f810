/*
 * Holds one snapshot of the membership center screen: separate flags for loading, submitting and
 * paging records; catalog, entitlement, offer and record data; order, subscription and pending
 * Alipay progress; and one error message per area plus a general error and action message.
 */
package com.belretix.selfmediastats.membership

/**
 * A new instance already has the default catalog and the ProFounderYear selection. So
 * selectedProduct can return a product before anything loads, and is null only when the catalog
 * has no products.
 */
data class MembershipCenterUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isLoadingMoreRecords: Boolean = false,
    val isEntitlementResolved: Boolean = false,
    val catalog: MembershipCatalog = confirmedMembershipCatalog(),
    val entitlement: MembershipEntitlement = MembershipEntitlement(),
    val newUserOffer: NewUserProOffer = NewUserProOffer(),
    val records: List<MembershipRecord> = emptyList(),
    val recordsNextCursor: String? = null,
    val selectedProductId: MembershipProductId = MembershipProductId.ProFounderYear,
    val currentOrder: MembershipOrder? = null,
    val subscription: MembershipSubscription? = null,
    val pendingAlipayPayment: AlipayLaunchRequest? = null,
    val paymentResult: MembershipPaymentResult? = null,
    val catalogErrorMessage: String? = null,
    val entitlementErrorMessage: String? = null,
    val recordsErrorMessage: String? = null,
    val errorMessage: String? = null,
    val actionMessage: String? = null,
) {
    /** 若目录缺少当前选中的档位，退回目录中的第一个档位，避免 UI 出现空选择。 */
    val selectedProduct: MembershipProductOffer?
        get() = catalog.products.firstOrNull { it.id == selectedProductId } ?: catalog.products.firstOrNull()
}
