// A stand-in for the app's own server, used for tests and local runs: membership (entitlement,
// catalog, records, new-user offer, orders, subscription, redemption codes). Pro comes only from
// what the state records: paid orders, redeemed codes, points redemptions and a claimed new-user offer.
package stubserver

import java.time.Duration
import java.time.Instant
import org.json.JSONObject

private val CANONICAL_CODE = Regex("^SMJ[A-HJ-NP-Z2-9]{16}$")
private const val REDEMPTION_FAILURES_ALLOWED = 5
private val REDEMPTION_FAILURE_WINDOW: Duration = Duration.ofMinutes(10)

/** One period of Pro, placed after the periods granted before it. */
class MembershipGrant(
    val id: String,
    val sourceType: String,
    val title: String,
    val sourceLabel: String,
    val durationDays: Long,
    val grantedAt: Instant,
    val productId: String? = null,
    val amountCents: Int? = null,
    val currency: String? = null,
    val billingMode: String? = null,
) {
    lateinit var startedAt: Instant
    lateinit var expiresAt: Instant
}

class Entitlement(val pro: Boolean, val expiresAt: Instant?) {
    val syncDealLimit: Int? = if (pro) null else 10
    val opportunityDailyLimit: Int? = if (pro) null else 3

    fun json(state: StubState): JSONObject = obj(
        "plan" to if (pro) "pro" else "free",
        "expiresAt" to state.isoOrNull(expiresAt),
        "ledgerLimit" to if (pro) 5 else 1,
        "syncDealLimit" to syncDealLimit,
        "taskLimit" to if (pro) null else 50,
        "cloudBackup" to true,
        "bidirectionalSync" to pro,
        "deviceLimit" to if (pro) 5 else 1,
        "trashRetentionDays" to if (pro) 365 else 30,
        "advancedStats" to pro,
        "dataImport" to true,
        "exportHistory" to pro,
        "opportunityDailyLimit" to opportunityDailyLimit,
        "securityLock" to pro,
    )
}

fun StubState.grants(user: StubUser): List<MembershipGrant> {
    val grants = buildList {
        orders.filter { it.userId == user.id && it.status == "paid" }.forEach { order ->
            val product = product(order.productId) ?: return@forEach
            add(
                MembershipGrant(
                    "order-${order.id}", "payment", product.title, "在线支付", product.durationDays,
                    order.paidAt ?: order.createdAt, order.productId, order.amountCents, order.currency, product.billingMode,
                ),
            )
        }
        codeRedemptions.filter { it.userId == user.id }.forEach {
            add(MembershipGrant(it.id, "redemption_code", "兑换码 Pro", "兑换码兑换", it.durationDays, it.redeemedAt))
        }
        user.pointsRedemptions.forEach { redemption ->
            val days = redemption.durationDays ?: return@forEach
            val title = pointsProducts.firstOrNull { it.id == redemption.productId }?.title ?: "积分兑换 Pro"
            add(MembershipGrant(redemption.id, "points", title, "积分兑换", days, redemption.redeemedAt, redemption.productId))
        }
        user.newUserOfferClaimedAt?.let {
            add(MembershipGrant("new-user-${user.id}", "new_user", "新人 Pro", "新人福利", newUserOfferDays, it))
        }
    }.sortedBy { it.grantedAt }
    var end: Instant? = null
    for (grant in grants) {
        grant.startedAt = end?.takeIf { it > grant.grantedAt } ?: grant.grantedAt
        grant.expiresAt = grant.startedAt.plus(Duration.ofDays(grant.durationDays))
        end = grant.expiresAt
    }
    return grants
}

fun StubState.proExpiresAt(user: StubUser): Instant? = grants(user).lastOrNull()?.expiresAt?.takeIf { it > now() }

fun StubState.entitlement(user: StubUser): Entitlement = proExpiresAt(user).let { Entitlement(it != null, it) }

fun StubState.isPro(user: StubUser): Boolean = entitlement(user).pro

fun Router.membershipRoutes() {
    on("GET", "/membership/entitlement") { call -> entitlement(requireUser(call)).json(this) }
    on("GET", "/membership/catalog") { call ->
        requireUser(call)
        obj(
            "products" to jsonArray(products) { product ->
                obj(
                    "id" to product.id,
                    "title" to product.title,
                    "priceCents" to product.priceCents,
                    "compareAtCents" to product.compareAtCents,
                    "durationDays" to product.durationDays,
                    "billingMode" to product.billingMode,
                    "public" to product.public,
                    "available" to (product.id != "pro_founder_year" || founderSlotsLeft() > 0),
                )
            },
            "pointsProducts" to jsonArray(pointsProducts.filter { it.kind == "membership" }) {
                obj("id" to it.id, "title" to it.title, "points" to it.points, "durationDays" to it.durationDays)
            },
            "providers" to jsonArray(providers) {
                obj(
                    "id" to it.id,
                    "displayName" to it.displayName,
                    "available" to it.available,
                    "billingModes" to jsonArray(it.billingModes) { mode -> mode },
                )
            },
        )
    }
    on("GET", "/membership/records") { call ->
        val user = requireUser(call)
        val now = now()
        page(grants(user).sortedByDescending { it.grantedAt }, call, 50) { grant ->
            obj(
                "id" to grant.id,
                "title" to grant.title,
                "sourceLabel" to grant.sourceLabel,
                "sourceType" to grant.sourceType,
                "durationDays" to grant.durationDays,
                "startedAt" to isoOrNull(grant.startedAt),
                "expiresAt" to isoOrNull(grant.expiresAt),
                "status" to when {
                    grant.startedAt > now -> "pending"
                    grant.expiresAt > now -> "active"
                    else -> "expired"
                },
                "productId" to grant.productId,
                "amountCents" to grant.amountCents,
                "currency" to grant.currency,
                "billingMode" to grant.billingMode,
            )
        }
    }
    on("GET", "/membership/new-user-offer") { call -> newUserOfferJson(requireUser(call)) }
    on("POST", "/membership/new-user-offer/claim") { call ->
        val user = requireUser(call)
        if (user.newUserOfferClaimedAt == null) {
            if (!newUserOfferOpen(user)) {
                throw HttpError(409, "NEW_USER_OFFER_UNAVAILABLE", "新人 Pro 暂不可领取")
            }
            user.newUserOfferClaimedAt = now()
        }
        newUserOfferJson(user)
    }
    on("POST", "/membership/orders") { call ->
        val user = requireUser(call)
        val key = call.json.text("idempotencyKey") ?: throw badRequest("Missing idempotencyKey")
        orders.firstOrNull { it.userId == user.id && it.idempotencyKey == key }?.let { return@on orderJson(it) }
        val product = call.json.text("productId")?.let(::product) ?: throw badRequest("Unknown productId")
        val provider = providers.firstOrNull { it.id == call.json.text("provider") } ?: throw badRequest("Unknown provider")
        if (product.id == "pro_founder_year" && founderSlotsLeft() <= 0) {
            throw HttpError(409, "FOUNDER_SLOTS_FULL", "创始名额已满")
        }
        val order = StubOrder(
            newId(), user.id, product.id, provider.id, product.priceCents, "CNY", key, now(), now().plus(Duration.ofMinutes(30)),
        )
        if (!provider.available || product.billingMode !in provider.billingModes) {
            order.status = "provider_unavailable"
            order.message = "Payment provider unavailable"
        }
        orders += order
        orderJson(order)
    }
    on("GET", "/membership/orders/{id}") { call -> orderJson(requireOrder(call)) }
    on("POST", "/membership/orders/{id}/cancel") { call ->
        val order = requireOrder(call)
        refreshOrder(order)
        if (order.status == "pending") order.status = "canceled"
        orderJson(order)
    }
    on("GET", "/membership/subscription") { call -> subscriptionJson(requireUser(call)) ?: JSONObject.NULL }
    on("POST", "/membership/subscription/cancel") { call ->
        val user = requireUser(call)
        val order = subscriptionOrder(user) ?: throw HttpError(404, "SUBSCRIPTION_NOT_FOUND", "No subscription")
        if (order.subscriptionCanceledAt == null) order.subscriptionCanceledAt = now()
        subscriptionJson(user)
    }
    on("POST", "/membership/redeem") { call ->
        val user = requireUser(call)
        val productId = call.json.text("productId")
            ?: pointsProducts.firstOrNull { it.kind == "membership" }?.id.orEmpty()
        redeemPoints(user, productId, call.json.text("idempotencyKey"))
    }
    on("POST", "/membership/redemption-codes/redeem") { call -> redeemCode(requireUser(call), call.json) }
}

private fun StubState.founderSlotsLeft(): Int =
    founderSlots - orders.count { it.productId == "pro_founder_year" && it.status == "paid" }

private fun StubState.newUserOfferOpen(user: StubUser): Boolean =
    user.newUserOfferEligible && user.newUserOfferClaimedAt == null && now() < newUserClaimDeadline(user)

private fun newUserClaimDeadline(user: StubUser): Instant = user.createdAt.plus(Duration.ofDays(7))

private fun StubState.newUserOfferJson(user: StubUser): JSONObject {
    val open = newUserOfferOpen(user)
    val claimed = user.newUserOfferClaimedAt != null
    return obj(
        "eligible" to (open || claimed),
        "claimed" to claimed,
        "expiresAt" to if (claimed) isoOrNull(grants(user).first { it.sourceType == "new_user" }.expiresAt) else null,
        "claimDeadline" to if (user.newUserOfferEligible) isoOrNull(newUserClaimDeadline(user)) else null,
        "reminderAllowed" to open,
    )
}

private fun StubState.requireOrder(call: Call): StubOrder {
    val user = requireUser(call)
    return orders.firstOrNull { it.id == call.params[0] && it.userId == user.id }
        ?: throw HttpError(404, "ORDER_NOT_FOUND", "Order not found")
}

/** A pending order lapses after its expiry, or fails once the founder places it wanted are gone. */
private fun StubState.refreshOrder(order: StubOrder) {
    if (order.status != "pending") return
    if (now() >= order.expiresAt) {
        order.status = "expired"
    } else if (order.productId == "pro_founder_year" && founderSlotsLeft() <= 0) {
        order.status = "failed"
        order.errorCode = "FOUNDER_SLOTS_FULL"
        order.message = "创始名额已满"
    }
}

private fun StubState.orderJson(order: StubOrder): JSONObject {
    refreshOrder(order)
    val providerAvailable = order.status != "provider_unavailable"
    val payload = if (order.status == "pending" && order.provider == "alipay") {
        val product = product(order.productId)
        obj(
            "kind" to "alipay_app_pay",
            "orderString" to "out_trade_no=${order.id}&total_amount=%.2f&subject=%s&product_code=QUICK_MSECURITY_PAY"
                .format(order.amountCents / 100.0, product?.title.orEmpty()),
        )
    } else {
        null
    }
    return obj(
        "id" to order.id,
        "productId" to order.productId,
        "provider" to order.provider,
        "amountCents" to order.amountCents,
        "currency" to order.currency,
        "status" to order.status,
        "providerAvailable" to providerAvailable,
        "paymentPayload" to payload,
        "expiresAt" to isoOrNull(order.expiresAt),
        "paidAt" to isoOrNull(order.paidAt ?: order.createdAt.takeIf { order.status == "paid" }),
        "message" to order.message,
        "errorCode" to order.errorCode,
    )
}

/** The latest paid order of a recurring product stands for the subscription. */
private fun StubState.subscriptionOrder(user: StubUser): StubOrder? =
    orders.lastOrNull { it.userId == user.id && it.status == "paid" && product(it.productId)?.billingMode == "recurring" }

private fun StubState.subscriptionJson(user: StubUser): JSONObject? {
    val order = subscriptionOrder(user) ?: return null
    val grant = grants(user).first { it.id == "order-${order.id}" }
    val status = when {
        grant.expiresAt <= now() -> "expired"
        order.subscriptionCanceledAt != null -> "canceled"
        else -> "active"
    }
    return obj(
        "id" to "sub-${order.id}",
        "provider" to order.provider,
        "status" to status,
        "amountCents" to order.amountCents,
        "currency" to order.currency,
        "nextChargeAt" to if (status == "active") isoOrNull(grant.expiresAt) else null,
        "graceEndsAt" to null,
        "lastChargedAt" to isoOrNull(order.paidAt ?: order.createdAt),
        "canceledAt" to isoOrNull(order.subscriptionCanceledAt),
        "canCancel" to (status == "active"),
    )
}

private fun StubState.redeemCode(user: StubUser, body: JSONObject): JSONObject {
    val now = now()
    user.redemptionFailures.removeAll { Duration.between(it, now) > REDEMPTION_FAILURE_WINDOW }
    if (user.redemptionFailures.size >= REDEMPTION_FAILURES_ALLOWED) {
        val retryAfter = REDEMPTION_FAILURE_WINDOW.seconds - Duration.between(user.redemptionFailures.first(), now).seconds
        throw HttpError(429, "REDEMPTION_RATE_LIMITED", "Too many attempts", retryAfterSeconds = retryAfter.coerceAtLeast(1))
    }
    // The app sends its canonical form grouped with dashes (SMJ-XXXX-XXXX-XXXX-XXXX).
    val code = body.text("code").orEmpty().uppercase().replace("-", "")
    val key = body.text("idempotencyKey") ?: throw badRequest("Missing idempotencyKey")
    fun fail(status: Int, errorCode: String): Nothing {
        user.redemptionFailures += now
        throw HttpError(status, errorCode, errorCode.lowercase().replace('_', ' '))
    }
    codeRedemptions.firstOrNull { it.userId == user.id && it.idempotencyKey == key }?.let { earlier ->
        if (earlier.code != code) fail(409, "REDEMPTION_IDEMPOTENCY_CONFLICT")
        return redemptionJson(earlier, replayed = true)
    }
    val batch = redemptionBatches.firstOrNull { code in it.codes }
    if (!CANONICAL_CODE.matches(code) || batch == null) fail(404, "REDEMPTION_CODE_INVALID")
    if (batch.disabled) fail(409, "REDEMPTION_CODE_DISABLED")
    if (batch.expiresAt != null && now >= batch.expiresAt) fail(409, "REDEMPTION_CODE_EXPIRED")
    if (codeRedemptions.any { it.code == code }) fail(409, "REDEMPTION_CODE_USED")
    if (codeRedemptions.any { it.userId == user.id && it.batchId == batch.id }) fail(409, "REDEMPTION_BATCH_USER_LIMIT")
    val previous = proExpiresAt(user)
    val redemption = StubCodeRedemption(
        newId(), user.id, batch.id, code, key, batch.durationDays, now, previous,
        (previous ?: now).plus(Duration.ofDays(batch.durationDays)),
    )
    codeRedemptions += redemption
    return redemptionJson(redemption, replayed = false)
}

private fun StubState.redemptionJson(redemption: StubCodeRedemption, replayed: Boolean): JSONObject = obj(
    "redemptionId" to redemption.id,
    "batchId" to redemption.batchId,
    "status" to "redeemed",
    "durationDays" to redemption.durationDays,
    "previousExpiresAt" to isoOrNull(redemption.previousExpiresAt),
    "expiresAt" to isoOrNull(redemption.expiresAt),
    "replayed" to replayed,
)
