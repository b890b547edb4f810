/*
 * Builds the membership center's display text and button state: the Pro benefit cards, the
 * current-plan label, per-product detail lines, the plan section title, the payment button text,
 * whether payment may start, and the days left before expiry. The payment button falls back to the
 * section title when no product is selected, so both helpers share wording for the current plan.
 * Nothing here holds state; each function maps its inputs straight to text, a flag or a number.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipPlan
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.MembershipProductOffer

import java.time.Duration
import java.time.Instant

import kotlin.math.ceil
import kotlin.ranges.coerceAtLeast

val membershipBenefitSpecs = listOf(
    MembershipBenefitSpec("5 个账本", "不同业务分开管理", MembershipBenefitIcon.Ledgers),
    MembershipBenefitSpec("商单不限量", "全部记录云同步", MembershipBenefitIcon.UnlimitedDeals),
    MembershipBenefitSpec("5 台设备", "多端数据同步", MembershipBenefitIcon.Devices),
    MembershipBenefitSpec("月报与趋势", "多周期趋势分析", MembershipBenefitIcon.Statistics),
    MembershipBenefitSpec("365 天回收站", "误删记录可恢复", MembershipBenefitIcon.Trash),
    MembershipBenefitSpec("Excel 历史导出", "全历史批量备份", MembershipBenefitIcon.Excel),
)

fun membershipCurrentLabel(plan: MembershipPlan): String = when (plan) {
    MembershipPlan.Free -> "当前：免费版"
    MembershipPlan.Pro -> "当前：Pro 会员"
}

/**
 * Only the founder-year offer reads available and switches to a sold-out line; the other products
 * show fixed text whatever their availability.
 */
fun membershipPlanDetail(product: MembershipProductOffer): String = when (product.id) {
    MembershipProductId.ProFounderYear -> if (product.available) "限前 888 名 · 续费永久保价" else "创始名额已满"
    MembershipProductId.ProMonth -> "30 天 · 到期不自动续费"
    MembershipProductId.ProYear -> "365 天 · 到期不自动续费"
    MembershipProductId.ProMonthAuto -> "历史连续包月"
}

fun membershipPlanSectionTitle(plan: MembershipPlan): String = when (plan) {
    MembershipPlan.Free -> "选择会员套餐"
    MembershipPlan.Pro -> "续费 Pro"
}

fun membershipPaymentCta(product: MembershipProductOffer?, currentPlan: MembershipPlan): String {
    if (product == null) return membershipPlanSectionTitle(currentPlan)
    return when (currentPlan) {
        MembershipPlan.Free -> "立即开通 · ${product.priceLabel}"
        MembershipPlan.Pro -> "续费 Pro · ${product.priceLabel}"
    }
}

/**
 * A null product gives null == true, which is false, so the button stays disabled until an
 * available product is chosen, nothing is submitting and the agreement is checked.
 */
fun membershipPaymentEnabled(product: MembershipProductOffer?, isSubmitting: Boolean, agreementAccepted: Boolean): Boolean =
    product?.available == true && !isSubmitting && agreementAccepted

// Remaining time in whole days (1440 minutes each), rounded up and never negative.
fun membershipRemainingDays(expiresAt: Instant?, now: Instant = Instant.now()): Int? =
    expiresAt?.let {
        // Null expiresAt gives null. With 90 minutes left, 90 / 1440.0 = 0.0625 rounds up to 1
        // day; exactly 1440 minutes gives 1; a past expiry is clamped to 0. toMinutes drops
        // leftover seconds, so 59 seconds left gives 0.
        ceil(Duration.between(now, it).toMinutes().coerceAtLeast(0) / 1440.0).toInt()
    }
