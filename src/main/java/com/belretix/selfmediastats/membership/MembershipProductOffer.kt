/*
 * Holds a membership product offer priced in cents, and derives its savings and a price label from
 * those cents.
 */
package com.belretix.selfmediastats.membership

data class MembershipProductOffer(
    val id: MembershipProductId,
    val title: String,
    val priceCents: Int,
    val compareAtCents: Int? = null,
    val durationDays: Int,
    val billingMode: MembershipBillingMode = MembershipBillingMode.OneTime,
    val isPublic: Boolean = true,
    val available: Boolean = true,
) {
    /**
     * Savings is zero when there is no compare-at price or when it is lower than the price, so
     * 2990 against 1990 gives 1000.
     */
    val savingsCents: Int
        get() = ((compareAtCents ?: priceCents) - priceCents).coerceAtLeast(0)

    /**
     * 1900 shows ¥19, while 1990 shows ¥19.90 through default-locale formatting.
     */
    val priceLabel: String
        get() = if (priceCents % 100 == 0) {
            "\u00A5${priceCents / 100}"
        } else {
            "\u00A5%.2f".format(priceCents / 100.0)
        }
}
