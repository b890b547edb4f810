/*
 * Renders the membership center as a top bar over one lazy list whose items come in a fixed order:
 * hero, an optional message, an optional payment result, benefits, plans, an optional auto-renew
 * card, other ways, records and a records footer. Everything shown is read from one
 * MembershipCenterUiState. The only local state is the agreement checkbox, which must be ticked
 * before payment is enabled. Every action goes straight to a caller callback, and isSubmitting and
 * isLoading disable the matching buttons while a request runs. The hero and records items come
 * from helpers that are called with the state and then invoked on the item scope.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.membership.MembershipCenterUiState
import com.belretix.selfmediastats.membership.MembershipPaymentFailureKind
import com.belretix.selfmediastats.membership.MembershipPaymentResult
import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.MembershipRecord
import com.belretix.selfmediastats.membership.MembershipSubscriptionStatus
import com.belretix.selfmediastats.membership.PaymentProviderId

// Membership center: current plan, plan choice and payment, auto-renew, points and code
// redemption entries, and the paged membership records.

internal val MembershipBlue = Color(0xFF0068D9)

/**
 * Stateless screen: the caller owns the membership state and every action. The center refreshes
 * once each time it enters composition.
 */
@Composable
fun MembershipCenterScreen(
    padding: PaddingValues,
    state: MembershipCenterUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onPurchasePlan: (PaymentProviderId) -> Unit,
    onOpenBenefits: () -> Unit,
    onOpenPoints: () -> Unit,
    onOpenRedemption: () -> Unit,
    onRestorePurchase: () -> Unit,
    onRedeemBenefit: () -> Unit,
    onUpdateAutoRenew: (MembershipProductId) -> Unit,
    onRefreshOrders: () -> Unit,
    onCancelAutoRenew: () -> Unit,
    onDismissMessage: () -> Unit,
    onRetryPayment: () -> Unit,
    onClearPaymentState: () -> Unit,
) {
    // Only remembered, not saved, so it resets to false whenever the screen leaves composition. It
    // is never passed to the caller; it only gates the pay button.
    var agreementAccepted by remember { mutableStateOf(false) }
    // Keyed on Unit, so the refresh runs once on entering composition and not again when the state
    // changes.
    LaunchedEffect(Unit) { onRefresh() }

    // The edge-to-edge padding is applied to the column, so the top bar and list share the same
    // insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .membershipEdgeToEdgePadding(padding),
    ) {
        SmjDetailTopBar(
            title = "会员中心",
            navigationIcon = { UnifiedBackButton(onBack = onBack) },
        )
        // weight(1f) lets the list fill the height below the top bar and scroll on its own.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(
                start = SmjAppSizes.pageHorizontal,
                top = SmjAppSpacing.space16,
                end = SmjAppSizes.pageHorizontal,
                bottom = SmjAppSpacing.space24,
            ),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        ) {
            // MembershipHeroItem is called with the state, and its result is invoked with this
            // item scope as receiver.
            item { MembershipHeroItem(state).invoke(this) }
            (state.errorMessage ?: state.actionMessage)?.let { message ->
                item {
                    // An error outranks an action message. When both are set, only errorMessage is
                    // shown, with isError true, and 知道了 calls onDismissMessage for whichever
                    // message is displayed.
                    MembershipMessageCard(
                        message = message,
                        isError = state.errorMessage != null,
                        onDismiss = onDismissMessage,
                    )
                }
            }
            // Present only while a payment result exists; the card itself decides which of retry
            // and close to offer.
            state.paymentResult?.let { result ->
                item {
                    MembershipPaymentResultCard(
                        result = result,
                        onRetryPayment = onRetryPayment,
                        onClearPaymentState = onClearPaymentState,
                    )
                }
            }
            item {
                MembershipBenefitsCard(onOpenBenefits = onOpenBenefits)
            }
            item {
                // Tapping a product calls onUpdateAutoRenew with that product's id. The checkbox
                // writes only to the local agreementAccepted.
                MembershipPlansSection(
                    state = state,
                    agreementAccepted = agreementAccepted,
                    onAgreementChanged = { agreementAccepted = it },
                    onSelectProduct = onUpdateAutoRenew,
                    onPurchasePlan = onPurchasePlan,
                    onRestorePurchase = onRestorePurchase,
                )
            }
            state.subscription?.let { subscription ->
                item {
                    // canCancel is also forced false while a request is submitting, which hides
                    // the cancel button. For example, a cancellable subscription shows no button
                    // while isSubmitting is true.
                    MembershipSubscriptionCard(
                        statusLabel = membershipSubscriptionStatusLabel(subscription.status),
                        priceLabel = subscription.priceLabel,
                        nextChargeLabel = subscription.nextChargeAt?.let(::formatMembershipDateTime),
                        canCancel = subscription.canCancel && !state.isSubmitting,
                        onCancelAutoRenew = onCancelAutoRenew,
                    )
                }
            }
            item {
                MembershipOtherWaysCard(
                    state = state,
                    onRedeemBenefit = onRedeemBenefit,
                    onOpenPoints = onOpenPoints,
                    onOpenRedemption = onOpenRedemption,
                )
            }
            item { MembershipRecordsItem(state).invoke(this) }
            // A records error takes priority over the load-more footer. Its retry calls onRefresh,
            // which reloads the whole center, whereas the footer uses onRefreshOrders. With
            // neither an error nor a cursor, the list ends after the records.
            if (state.recordsErrorMessage != null) {
                item { MembershipRecordsErrorItem(state, onRefresh).invoke(this) }
            } else if (state.recordsNextCursor != null) {
                // A fixed key keeps the footer's item identity stable while records are added
                // above it.
                item(key = "membership_records_more") {
                    MembershipLoadMoreItem(state.recordsNextCursor, onRefreshOrders, state).invoke(this)
                }
            }
        }
    }
}

/**
 * Hero card: the plan label plus one status line chosen by the when below, and an optional
 * warning.
 */
@Composable
internal fun MembershipHero(state: MembershipCenterUiState) {
    val entitlement = state.entitlement
    // Computed on every composition. A null result only drops the " · 剩余 N 天" suffix.
    val remainingDays = membershipRemainingDays(entitlement.expiresAt)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.hero),
        color = SmjAppColors.membershipInk,
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space20),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        ) {
            Text(
                text = membershipCurrentLabel(entitlement.plan),
                color = SmjAppColors.membershipGold,
                style = SmjAppTextStyles.detailTitle,
            )
            Text(
                text = when {
                    // The loading text appears only before the entitlement is resolved, so a
                    // reload after that keeps showing the plan line.
                    !state.isEntitlementResolved && state.isLoading -> "正在读取会员状态…"
                    // Pro with an expiry shows the date and, when known, the days left, for
                    // example "有效期至 <date> · 剩余 12 天". Pro without an expiry gets the plain active
                    // line, and any other plan gets the upgrade prompt.
                    entitlement.plan == MembershipPlan.Pro && entitlement.expiresAt != null ->
                        "有效期至 ${formatMembershipDateTime(entitlement.expiresAt)}" +
                            (remainingDays?.let { " · 剩余 $it 天" } ?: "")
                    entitlement.plan == MembershipPlan.Pro -> "Pro 会员已生效"
                    else -> "升级 Pro，解锁全部权益"
                },
                color = SmjAppColors.textInverse,
                style = SmjAppTextStyles.body,
            )
            // An entitlement error is added as a warning below the status line instead of
            // replacing it.
            state.entitlementErrorMessage?.let { message ->
                Text(message, color = SmjAppColors.stateWarning, style = SmjAppTextStyles.caption)
            }
        }
    }
}

/**
 * Banner for one message. The background and text colours switch between danger and link styles by
 * isError, and the only action is dismissal.
 */
@Composable
private fun MembershipMessageCard(message: String, isError: Boolean, onDismiss: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = if (isError) SmjAppColors.stateDangerSoft else SmjAppColors.actionPrimarySoft,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space8),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = message,
                modifier = Modifier.weight(1f),
                color = if (isError) SmjAppColors.stateDanger else SmjAppColors.textLink,
                style = SmjAppTextStyles.caption,
            )
            TextButton(onClick = onDismiss) { Text("知道了") }
        }
    }
}

@Composable
private fun MembershipPaymentResultCard(
    result: MembershipPaymentResult,
    onRetryPayment: () -> Unit,
    onClearPaymentState: () -> Unit,
) {
    // The when covers each of the three result kinds. Failure supplies its own message, while
    // Success and Processing use fixed text.
    val (title, message) = when (result) {
        is MembershipPaymentResult.Success -> "支付成功" to "Pro 权益已生效"
        is MembershipPaymentResult.Failure -> "支付未完成" to result.message
        MembershipPaymentResult.Processing -> "正在确认支付结果" to "请稍候，确认后权益自动生效"
    }
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Text(title, color = SmjAppColors.textPrimary, style = SmjAppTextStyles.cardTitle)
        Text(message, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.body)
        Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
            // Only a result that could not be confirmed can be checked again.
            if (result is MembershipPaymentResult.Failure &&
                result.kind == MembershipPaymentFailureKind.ConfirmationUnknown
            ) {
                TextButton(onClick = onRetryPayment) { Text("重新确认") }
            }
            // Processing hides 关闭, so a confirmation in progress cannot be cleared from here;
            // Success and every Failure can be closed.
            if (result !is MembershipPaymentResult.Processing) {
                TextButton(onClick = onClearPaymentState) { Text("关闭") }
            }
        }
    }
}

/**
 * Fixed list from membershipBenefitSpecs with one action, which opens the comparison page.
 */
@Composable
private fun MembershipBenefitsCard(onOpenBenefits: () -> Unit) {
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Text("Pro 权益", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.cardTitle)
        membershipBenefitSpecs.forEach { spec ->
            Row(horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
                Text(spec.title, color = SmjAppColors.textPrimary, style = SmjAppTextStyles.label)
                Text(spec.subtitle, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
            }
        }
        TextButton(onClick = onOpenBenefits) { Text("查看权益对比") }
    }
}

/**
 * Product list, agreement checkbox, pay button and restore link. A product is highlighted by
 * comparing ids with state.selectedProduct, so when nothing is selected, no card is highlighted.
 */
@Composable
private fun MembershipPlansSection(
    state: MembershipCenterUiState,
    agreementAccepted: Boolean,
    onAgreementChanged: (Boolean) -> Unit,
    onSelectProduct: (MembershipProductId) -> Unit,
    onPurchasePlan: (PaymentProviderId) -> Unit,
    onRestorePurchase: () -> Unit,
) {
    val plan = state.entitlement.plan
    val selected = state.selectedProduct
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)) {
        Text(membershipPlanSectionTitle(plan), color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle)
        // Text shown for an empty catalog, in order of precedence: the catalog error, then the
        // loading text, then the nothing-to-buy text.
        if (state.catalog.products.isEmpty()) {
            Text(
                text = state.catalogErrorMessage ?: if (state.isLoading) "正在加载套餐…" else "暂无可购买的套餐",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.body,
            )
        }
        state.catalog.products.forEach { product ->
            val isSelected = product.id == selected?.id
            // Product cards stop responding to taps while isSubmitting, so the selection cannot
            // change under a pending order.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = !state.isSubmitting) { onSelectProduct(product.id) },
                shape = RoundedCornerShape(SmjAppRadii.card),
                color = if (isSelected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSurface,
                border = BorderStroke(
                    SmjAppSizes.borderHairline,
                    if (isSelected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle,
                ),
            ) {
                Row(
                    modifier = Modifier.padding(SmjAppSpacing.space16),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(product.title, color = SmjAppColors.textPrimary, style = SmjAppTextStyles.cardTitle)
                        Text(membershipPlanDetail(product), color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
                    }
                    Text(product.priceLabel, color = SmjAppColors.actionPrimary, style = SmjAppTextStyles.detailTitle)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = agreementAccepted, onCheckedChange = onAgreementChanged)
            Text("我已阅读并同意《会员服务协议》", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
        }
        // Payment always goes through Alipay. Whether the button is enabled depends on
        // membershipPaymentEnabled, which takes the selected product, isSubmitting and the
        // checkbox.
        Button(
            onClick = { onPurchasePlan(PaymentProviderId.Alipay) },
            enabled = membershipPaymentEnabled(selected, state.isSubmitting, agreementAccepted),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(SmjAppRadii.control),
            colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
        ) {
            // While submitting, the label is fixed; otherwise membershipPaymentCta builds it from
            // the selected product and the current plan.
            Text(if (state.isSubmitting) "正在创建订单…" else membershipPaymentCta(selected, plan))
        }
        // Restore is disabled while loading but not while submitting.
        TextButton(onClick = onRestorePurchase, enabled = !state.isLoading) { Text("恢复购买") }
    }
}

/**
 * Maps each of the four subscription statuses to its own label.
 */
private fun membershipSubscriptionStatusLabel(status: MembershipSubscriptionStatus): String = when (status) {
    MembershipSubscriptionStatus.Active -> "自动续费中"
    MembershipSubscriptionStatus.Grace -> "续费宽限期"
    MembershipSubscriptionStatus.Canceled -> "已取消自动续费"
    MembershipSubscriptionStatus.Expired -> "自动续费已结束"
}

/**
 * Auto-renew card built from preformatted strings. The next-charge line is left out when its label
 * is null, and the cancel button appears only when canCancel is true.
 */
@Composable
private fun MembershipSubscriptionCard(
    statusLabel: String,
    priceLabel: String,
    nextChargeLabel: String?,
    canCancel: Boolean,
    onCancelAutoRenew: () -> Unit,
) {
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Text("自动续费", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.cardTitle)
        Text("$statusLabel · $priceLabel", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.body)
        nextChargeLabel?.let {
            Text("下次扣款 $it", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
        }
        if (canCancel) {
            OutlinedButton(onClick = onCancelAutoRenew, modifier = Modifier.fillMaxWidth()) {
                Text("取消自动续费")
            }
        }
    }
}

/**
 * One row per points product. Every row calls the same onRedeemBenefit without passing which offer
 * was tapped, and all rows are disabled while submitting. The two links below are always shown.
 */
@Composable
private fun MembershipOtherWaysCard(
    state: MembershipCenterUiState,
    onRedeemBenefit: () -> Unit,
    onOpenPoints: () -> Unit,
    onOpenRedemption: () -> Unit,
) {
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Text("其他开通方式", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.cardTitle)
        state.catalog.pointsProducts.forEach { offer ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${offer.title} · ${offer.points} 积分",
                    modifier = Modifier.weight(1f),
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.body,
                )
                TextButton(onClick = onRedeemBenefit, enabled = !state.isSubmitting) { Text("积分兑换") }
            }
        }
        TextButton(onClick = onOpenPoints) { Text("去积分中心") }
        TextButton(onClick = onOpenRedemption) { Text("使用兑换码") }
    }
}

/**
 * Records are listed in the order given, with a placeholder when the list is empty. The period
 * line shows only the start when expiresAt is null, and otherwise reads "start 至 end".
 */
@Composable
internal fun MembershipRecordsSection(records: List<MembershipRecord>) {
    Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
        Text("会员记录", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle)
        if (records.isEmpty()) {
            Text("暂无会员记录", color = SmjAppColors.textSecondary, style = SmjAppTextStyles.body)
        }
        records.forEach { record ->
            SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        record.title,
                        modifier = Modifier.weight(1f),
                        color = SmjAppColors.textPrimary,
                        style = SmjAppTextStyles.cardTitle,
                    )
                    Text(membershipRecordStatusLabel(record.status), color = SmjAppColors.textLink, style = SmjAppTextStyles.caption)
                }
                Text(
                    "${record.sourceLabel} · ${record.durationDays} 天",
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
                Text(
                    formatMembershipDateTime(record.startedAt) +
                        (record.expiresAt?.let { " 至 ${formatMembershipDateTime(it)}" } ?: ""),
                    color = SmjAppColors.textTertiary,
                    style = SmjAppTextStyles.caption,
                )
            }
        }
    }
}

/**
 * The message falls back to 加载失败 when null. The note and the retry button are always shown, and
 * retry calls whatever onRetry was passed.
 */
@Composable
internal fun MembershipSectionErrorCard(message: String?, note: String, onRetry: () -> Unit) {
    SmjSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Text(message ?: "加载失败", color = SmjAppColors.stateDanger, style = SmjAppTextStyles.body)
        Text(note, color = SmjAppColors.textSecondary, style = SmjAppTextStyles.caption)
        TextButton(onClick = onRetry) { Text("重试") }
    }
}
