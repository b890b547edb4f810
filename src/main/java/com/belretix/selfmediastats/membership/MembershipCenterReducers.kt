package com.belretix.selfmediastats.membership

import com.belretix.selfmediastats.network.toUserFacingMessage

// Pure steps of the membership center: each takes the current state and returns the next one. The
// ViewModel does the network calls and feeds their results through these.

fun beginMembershipLoad(state: MembershipCenterUiState): MembershipCenterUiState =
    state.copy(isLoading = true, errorMessage = null)

/**
 * Each section keeps what it showed before when its own load failed, and reports that failure
 * alone, so one bad section still lets the others show.
 */
fun membershipSectionsLoaded(
    state: MembershipCenterUiState,
    catalog: Result<MembershipCatalog>,
    entitlement: Result<MembershipEntitlement>,
    newUserOffer: Result<NewUserProOffer>,
    subscription: Result<MembershipSubscription?>,
    records: Result<MembershipRecordsPage>,
): MembershipCenterUiState {
    val page = records.getOrNull()
    return state.copy(
        isLoading = false,
        catalog = catalog.getOrDefault(state.catalog),
        catalogErrorMessage = catalog.exceptionOrNull()?.toUserFacingMessage("会员套餐加载失败，请稍后重试"),
        entitlement = entitlement.getOrDefault(state.entitlement),
        isEntitlementResolved = state.isEntitlementResolved || entitlement.isSuccess,
        entitlementErrorMessage = entitlement.exceptionOrNull()?.toUserFacingMessage("会员身份暂不可用"),
        newUserOffer = newUserOffer.getOrDefault(state.newUserOffer),
        subscription = subscription.getOrElse { state.subscription },
        records = page?.items ?: state.records,
        recordsNextCursor = if (page != null) page.nextCursor else state.recordsNextCursor,
        recordsErrorMessage = records.exceptionOrNull()?.toUserFacingMessage("订阅与支付记录暂不可用"),
        errorMessage = null,
    )
}

fun membershipLoadFailed(state: MembershipCenterUiState, message: String): MembershipCenterUiState =
    state.copy(isLoading = false, errorMessage = message)

fun beginMembershipRecordsLoad(state: MembershipCenterUiState): MembershipCenterUiState =
    state.copy(isLoadingMoreRecords = true, recordsErrorMessage = null)

/**
 * append adds the page after the records already shown; otherwise the page replaces them.
 */
fun membershipRecordsLoaded(
    state: MembershipCenterUiState,
    page: MembershipRecordsPage,
    append: Boolean,
): MembershipCenterUiState =
    state.copy(
        isLoadingMoreRecords = false,
        records = if (append) state.records + page.items else page.items,
        recordsNextCursor = page.nextCursor,
        recordsErrorMessage = null,
    )

fun membershipRecordsLoadFailed(state: MembershipCenterUiState, message: String): MembershipCenterUiState =
    state.copy(isLoadingMoreRecords = false, recordsErrorMessage = message)

fun selectMembershipProduct(
    state: MembershipCenterUiState,
    productId: MembershipProductId,
): MembershipCenterUiState = state.copy(selectedProductId = productId)

fun MembershipCenterUiState.beginMembershipSubmission(): MembershipCenterUiState =
    copy(isSubmitting = true, errorMessage = null, actionMessage = null)

fun MembershipCenterUiState.membershipSubmissionFailed(message: String): MembershipCenterUiState =
    copy(isSubmitting = false, errorMessage = message)

/**
 * A pending order with an Alipay payload is handed to the payment launcher through
 * pendingAlipayPayment; the payment counts as done only once the server reports the order paid.
 */
fun membershipOrderReceived(state: MembershipCenterUiState, order: MembershipOrder): MembershipCenterUiState {
    val launch = order.toAlipayLaunchRequest()
    return state.copy(
        isSubmitting = false,
        currentOrder = order,
        pendingAlipayPayment = launch,
        paymentResult = if (order.status == MembershipOrderStatus.Canceled) null else order.paymentResult(),
        actionMessage = if (order.status == MembershipOrderStatus.Canceled) "订单已取消" else null,
    )
}

/**
 * The founder offer is sold out: the refreshed catalog is shown and the selection moves to the
 * first other offer still available.
 */
fun founderMembershipUnavailable(
    state: MembershipCenterUiState,
    catalog: MembershipCatalog,
    message: String = "创始名额已满，可选择 ¥88 普通年卡",
): MembershipCenterUiState =
    state.copy(
        isSubmitting = false,
        catalog = catalog,
        selectedProductId = catalog.products
            .firstOrNull { it.id != MembershipProductId.ProFounderYear && it.available }
            ?.id ?: state.selectedProductId,
        pendingAlipayPayment = null,
        errorMessage = message,
    )

/**
 * The SDK's answer only says whether the payment was handed over; Submitted waits for the server
 * to confirm the order.
 */
fun alipaySdkResultReceived(state: MembershipCenterUiState, outcome: AlipaySdkOutcome): MembershipCenterUiState {
    val productId = state.currentOrder?.productId ?: state.selectedProductId
    return state.copy(
        pendingAlipayPayment = null,
        paymentResult = when (outcome) {
            AlipaySdkOutcome.Submitted -> MembershipPaymentResult.Processing
            AlipaySdkOutcome.Canceled -> null
            is AlipaySdkOutcome.Failed -> MembershipPaymentResult.Failure(productId, outcome.message)
        },
        actionMessage = if (outcome == AlipaySdkOutcome.Canceled) "已取消支付" else state.actionMessage,
    )
}

fun MembershipCenterUiState.membershipPaymentConfirmationTimedOut(): MembershipCenterUiState =
    copy(
        isSubmitting = false,
        paymentResult = MembershipPaymentResult.Failure(
            productId = currentOrder?.productId ?: selectedProductId,
            message = "暂未确认支付结果，请稍后刷新会员状态",
            kind = MembershipPaymentFailureKind.ConfirmationUnknown,
        ),
    )

fun MembershipCenterUiState.membershipOrderPolled(order: MembershipOrder): MembershipCenterUiState =
    copy(currentOrder = order, paymentResult = order.paymentResult())

fun MembershipCenterUiState.membershipPointsRedeemed(result: MembershipRedemptionResult): MembershipCenterUiState =
    copy(isSubmitting = false, errorMessage = null, actionMessage = "已使用 ${result.pointsSpent} 积分兑换 Pro")

fun MembershipCenterUiState.membershipSubscriptionUpdated(subscription: MembershipSubscription): MembershipCenterUiState =
    copy(
        isSubmitting = false,
        subscription = subscription,
        actionMessage = if (subscription.canceledAt != null) "已关闭自动续费" else actionMessage,
    )

fun newUserProClaimed(
    state: MembershipCenterUiState,
    offer: NewUserProOffer,
    entitlement: MembershipEntitlement,
): MembershipCenterUiState =
    state.copy(
        isSubmitting = false,
        newUserOffer = offer,
        entitlement = entitlement,
        isEntitlementResolved = true,
        actionMessage = "新人 Pro 已领取",
    )

fun clearMembershipMessage(state: MembershipCenterUiState): MembershipCenterUiState =
    state.copy(errorMessage = null, actionMessage = null)

fun MembershipCenterUiState.clearMembershipPaymentResult(): MembershipCenterUiState =
    copy(currentOrder = null, pendingAlipayPayment = null, paymentResult = null)

// Only a paid order counts as success; a pending one is still being confirmed.
private fun MembershipOrder.paymentResult(): MembershipPaymentResult = when (status) {
    MembershipOrderStatus.Paid -> MembershipPaymentResult.Success(productId)
    MembershipOrderStatus.Pending -> MembershipPaymentResult.Processing
    else -> MembershipPaymentResult.Failure(productId, message ?: "支付未完成，请稍后重试")
}
