// A stand-in for the app's own server, used for tests and local runs: its in-memory state.
// Nothing here grants Pro, points or payment by itself. Only test code may mark an order paid,
// add a redemption-code batch or make a user eligible for the new-user offer, by changing this state.
package stubserver

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

class StubState {
    /** Every timestamp comes from this clock; tests may replace it to move days forward. */
    var clock: Clock = Clock.systemUTC()

    /** The server's calendar (check-in days, daily tasks, daily opportunity quota). */
    var zone: ZoneId = ZoneId.of("Asia/Shanghai")

    /** False makes every /sync/v2 endpoint answer 404, as a server without v2 does. */
    var syncV2Enabled = true

    var accessTokenLifetime: Duration = Duration.ofHours(2)
    var refreshTokenLifetime: Duration = Duration.ofDays(30)

    /** Seconds before the same phone may be sent another code for the same purpose. */
    var smsCooldownSeconds = 60L

    /** Founder-year places; the offer closes once this many founder orders are paid. */
    var founderSlots = 888

    /** Days of Pro the new-user offer gives when claimed. */
    var newUserOfferDays = 7L

    val users = linkedMapOf<String, StubUser>()
    val sessions = mutableListOf<StubSession>()
    val captchas = linkedMapOf<String, StubCaptcha>()
    val smsChallenges = mutableListOf<StubSmsChallenge>()
    val purposeTokens = linkedMapOf<String, StubPurposeToken>()

    /** One-click login tokens the carrier vouches for, mapped to their phone. None by default. */
    val numberAuthTokens = linkedMapOf<String, String>()

    val products = mutableListOf(
        StubProduct("pro_founder_year", "创始会员年卡", 9900, 16800, 365, "one_time"),
        StubProduct("pro_year", "Pro 年卡", 16800, 21600, 365, "one_time"),
        StubProduct("pro_month", "Pro 月卡", 1800, null, 30, "one_time"),
        StubProduct("pro_month_auto", "Pro 连续包月", 1500, 1800, 30, "recurring", public = false),
    )
    val providers = mutableListOf(
        StubProvider("alipay", "支付宝", available = true, billingModes = listOf("one_time", "recurring")),
        StubProvider("wechat", "微信支付", available = false, billingModes = listOf("one_time")),
    )
    val pointsProducts = mutableListOf(
        StubPointsProduct("pro_30d", "Pro 会员 30 天", "解锁 5 个账本、双向同步与月报趋势", 150, "membership", 30, 30),
    )

    /** Orders stay pending until test code marks one paid (status = "paid"). */
    val orders = mutableListOf<StubOrder>()

    /** Redemption-code batches: none exist unless test code adds one. */
    val redemptionBatches = mutableListOf<StubRedemptionBatch>()
    val codeRedemptions = mutableListOf<StubCodeRedemption>()

    val announcements = mutableListOf<StubAnnouncement>()
    val opportunities = mutableListOf<StubOpportunity>()
    val feedback = mutableListOf<StubFeedback>()

    /** The latest app release offered by the update check; none by default. */
    var release: StubRelease? = null

    internal val random = SecureRandom()

    fun now(): Instant = Instant.now(clock).truncatedTo(ChronoUnit.MILLIS)

    fun today(): LocalDate = LocalDate.ofInstant(now(), zone)

    fun userByPhone(phone: String): StubUser? = users.values.firstOrNull { it.phone == phone }

    /** The code of the last SMS challenge sent to [phone]. */
    fun lastSmsCode(phone: String): String? = smsChallenges.lastOrNull { it.phone == phone }?.code

    fun captchaAnswer(captchaId: String): String? = captchas[captchaId]?.answer

    internal fun newId(): String = UUID.randomUUID().toString()

    internal fun newToken(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))

    internal fun isoOrNull(instant: Instant?): String? = instant?.truncatedTo(ChronoUnit.MILLIS)?.toString()

    internal fun isSameDay(instant: Instant, day: LocalDate): Boolean = LocalDate.ofInstant(instant, zone) == day

    internal fun product(id: String): StubProduct? = products.firstOrNull { it.id == id }
}

class StubUser(val id: String, var phone: String, val createdAt: Instant) {
    internal val salt = UUID.randomUUID().toString()
    internal var passwordHash: String? = null
    var nickname: String? = null
    var avatar: StubAvatar? = null
    var profileVersion = 0
    var profileUpdatedAt: Instant? = null

    /** Test code alone sets this: the user may claim the new-user Pro offer. */
    var newUserOfferEligible = false
    var newUserOfferClaimedAt: Instant? = null

    /** v2 sync records by "entityType/entityId", and v1 deals by cloudId. */
    val records = linkedMapOf<String, StubRecord>()
    val deals = linkedMapOf<String, StubDeal>()
    var selectedEditableLedgerId: String? = null
    var defaultLedgerId: String? = null

    val pointsLedger = mutableListOf<StubPointsEntry>()
    val checkInDays = sortedSetOf<LocalDate>()

    /** Claimed task keys ("code" for one-off tasks, "code:day" for daily ones). */
    val claimedTasks = linkedSetOf<String>()
    var firstImportAt: Instant? = null
    val pointsRedemptions = mutableListOf<StubPointsRedemption>()
    internal val idempotentReplies = linkedMapOf<String, Any>()
    internal val redemptionFailures = mutableListOf<Instant>()

    val readMessages = linkedMapOf<String, Instant>()

    val favoriteOpportunityIds = linkedSetOf<String>()
    var card: StubCard? = null
    val submissions = mutableListOf<StubSubmission>()

    internal fun hash(password: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun setPassword(password: String) {
        passwordHash = hash(password)
    }

    fun passwordMatches(password: String): Boolean = passwordHash != null && passwordHash == hash(password)
}

class StubSession(
    val userId: String,
    var accessToken: String,
    var refreshToken: String,
    var accessExpiresAt: Instant,
    var refreshExpiresAt: Instant,
    val deviceFingerprint: String?,
    val deviceName: String?,
) {
    var revoked = false
}

class StubCaptcha(val id: String, val purpose: String, val answer: String, val expiresAt: Instant) {
    var used = false
}

class StubSmsChallenge(
    val id: String,
    val purpose: String,
    val phone: String,
    val code: String,
    val requestId: String?,
    val userId: String?,
    val createdAt: Instant,
    val expiresAt: Instant,
) {
    var attempts = 0
    var used = false
}

class StubPurposeToken(val token: String, val purpose: String, val phone: String, val expiresAt: Instant) {
    var used = false
}

class StubAvatar(val path: String, val bytes: ByteArray, val mimeType: String)

class StubRecord(
    val entityType: String,
    val entityId: String,
    var ledgerId: String?,
    var payload: String,
    var version: Int,
    var updatedAt: Instant,
    var deletedAt: Instant?,
    var lastModifiedDeviceId: String?,
    val createdAt: Instant,
    var changedAt: Instant,
)

class StubDeal(
    val cloudId: String,
    var localId: Long?,
    var payload: String,
    var syncVersion: Int,
    var updatedAt: Instant,
    var deletedAt: Instant?,
    val createdAt: Instant,
    var changedAt: Instant,
)

data class StubProduct(
    val id: String,
    val title: String,
    val priceCents: Int,
    val compareAtCents: Int?,
    val durationDays: Long,
    val billingMode: String,
    val public: Boolean = true,
)

data class StubProvider(val id: String, val displayName: String, val available: Boolean, val billingModes: List<String>)

data class StubPointsProduct(
    val id: String,
    val title: String,
    val description: String,
    val points: Int,
    val kind: String,
    val durationDays: Long?,
    val rollingLimitDays: Long?,
)

class StubOrder(
    val id: String,
    val userId: String,
    val productId: String,
    val provider: String,
    val amountCents: Int,
    val currency: String,
    val idempotencyKey: String,
    val createdAt: Instant,
    val expiresAt: Instant,
) {
    /** pending until the payment provider (test code) sets "paid"; also canceled, expired, failed. */
    var status = "pending"
    var paidAt: Instant? = null
    var errorCode: String? = null
    var message: String? = null
    var subscriptionCanceledAt: Instant? = null
}

/** A batch of redemption codes (canonical `SMJ` + 16 characters of `[A-HJ-NP-Z2-9]`). */
class StubRedemptionBatch(
    val id: String,
    val codes: Set<String>,
    val durationDays: Long = 30,
    val expiresAt: Instant? = null,
    var disabled: Boolean = false,
)

class StubCodeRedemption(
    val id: String,
    val userId: String,
    val batchId: String,
    val code: String,
    val idempotencyKey: String,
    val durationDays: Long,
    val redeemedAt: Instant,
    val previousExpiresAt: Instant?,
    val expiresAt: Instant,
)

class StubPointsEntry(
    val id: String,
    val type: String,
    val source: String,
    val points: Int,
    val description: String,
    val createdAt: Instant,
    val mode: String,
    val balanceAfter: Int,
)

class StubPointsRedemption(
    val id: String,
    val productId: String,
    val pointsSpent: Int,
    val durationDays: Long?,
    val redeemedAt: Instant,
)

data class StubAnnouncement(
    val id: String,
    val title: String,
    val summary: String,
    val body: String,
    val category: String,
    val publishedAt: Instant,
)

data class StubOpportunity(
    val id: String,
    val title: String,
    val content: String,
    val publishedAt: Instant,
    val cooperationStart: Instant? = null,
    val cooperationEnd: Instant? = null,
    val budgetMinCents: Long? = null,
    val budgetMaxCents: Long? = null,
    val applicationDeadline: Instant? = null,
    val scheduleText: String? = null,
    val budgetText: String? = null,
    var status: String = "published",
)

data class StubCard(val name: String, val phone: String, val wechat: String, val note: String)

class StubSubmission(
    val id: String,
    val opportunityId: String,
    val submittedAt: Instant,
    val platformAccounts: List<Pair<String, String>>,
    val card: StubCard,
) {
    /** "pending" until the brand side marks it "contacted". */
    var status = "pending"
}

class StubFeedback(
    val id: String,
    val userId: String?,
    val type: String,
    val content: String,
    val contact: String?,
    val appVersion: String,
    val createdAt: Instant,
)

class StubRelease(
    val versionCode: Int,
    val versionName: String,
    val changelog: String,
    val apk: ByteArray,
    val force: Boolean = false,
    val minSupportedVersion: Int = 1,
) {
    val sha256: String
        get() = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
}
