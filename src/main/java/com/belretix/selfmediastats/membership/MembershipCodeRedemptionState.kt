/*
 * Pure transitions over MembershipCodeRedemptionUiState that return either the same instance or a
 * copy. Edits go through redemptionInputChanged, which normalizes the text and groups it with
 * hyphens. beginRedemptionSubmission then ties an idempotency key to the canonical code, and
 * redemptionSucceeded or redemptionFailed settles the attempt. redemptionCountdownTicked counts
 * down any retry delay.
 */
package com.belretix.selfmediastats.membership

import java.text.Normalizer
import java.util.Locale

/**
 * Returns the hyphenated form only for "SMJ" plus 16 characters from an alphabet without I, O, 0
 * and 1, so "smj abcd efgh jkmn pqrs" gives "SMJ-ABCD-EFGH-JKMN-PQRS"; anything else gives null.
 */
fun canonicalMembershipRedemptionCodeOrNull(input: String): String? {
    val compact = compactMembershipRedemptionInput(input)
    if (!canonicalRedemptionCode.matches(compact)) return null
    return formatCompactRedemptionInput(compact)
}

fun redemptionInputChanged(
    state: MembershipCodeRedemptionUiState,
    input: String,
): MembershipCodeRedemptionUiState {
    val formatted = formatMembershipRedemptionInput(input)
    // An unchanged formatted text keeps the state, so an in-flight submission and its key survive;
    // any real edit drops the pending key and the outcome.
    return if (formatted == state.input) state else state.copy(
        input = formatted,
        isSubmitting = false,
        result = null,
        errorMessage = null,
        retryAfterSeconds = 0,
        pendingIdempotencyKey = null,
        pendingCanonicalCode = null,
    )
}

fun beginRedemptionSubmission(
    state: MembershipCodeRedemptionUiState,
    idempotencyKey: String,
): MembershipCodeRedemptionUiState {
    if (!state.canSubmit || idempotencyKey.isBlank()) return state
    val canonicalCode = state.canonicalCode ?: return state
    // The earlier key is reused only if it was issued for this same code, so a retry after a
    // non-terminal failure repeats the same idempotent request.
    val existingKey = state.pendingIdempotencyKey.takeIf {
        state.pendingCanonicalCode == canonicalCode
    }
    return state.copy(
        isSubmitting = true,
        result = null,
        errorMessage = null,
        pendingIdempotencyKey = existingKey ?: idempotencyKey,
        pendingCanonicalCode = canonicalCode,
    )
}

fun redemptionSucceeded(
    state: MembershipCodeRedemptionUiState,
    result: MembershipCodeRedemptionResult,
): MembershipCodeRedemptionUiState =
    if (!state.isSubmitting || state.result != null) state
    else state.copy(
        input = "",
        isSubmitting = false,
        result = result,
        errorMessage = null,
        retryAfterSeconds = 0,
        pendingIdempotencyKey = null,
        pendingCanonicalCode = null,
    )

fun redemptionFailed(
    state: MembershipCodeRedemptionUiState,
    businessCode: String?,
    retryAfterSeconds: Int?,
): MembershipCodeRedemptionUiState {
    if (!state.isSubmitting) return state
    // Terminal codes discard the pending key and code so the next attempt gets a fresh key; rate
    // limiting, null or unknown codes keep them for a retry.
    val terminal = businessCode in terminalRedemptionBusinessCodes
    // The retry delay is clamped to 0..86400, so 100000 becomes 86400 and null becomes 0.
    return state.copy(
        isSubmitting = false,
        result = null,
        errorMessage = redemptionBusinessErrorMessage(businessCode),
        retryAfterSeconds = retryAfterSeconds?.coerceIn(0, 24 * 60 * 60) ?: 0,
        pendingIdempotencyKey = state.pendingIdempotencyKey.takeUnless { terminal },
        pendingCanonicalCode = state.pendingCanonicalCode.takeUnless { terminal },
    )
}

/**
 * Decrements by one per call and stops at zero, and canSubmit stays false until then.
 */
fun redemptionCountdownTicked(
    state: MembershipCodeRedemptionUiState,
): MembershipCodeRedemptionUiState =
    if (state.retryAfterSeconds <= 0) state
    else state.copy(retryAfterSeconds = state.retryAfterSeconds - 1)

fun clearRedemptionDraft(
    @Suppress("UNUSED_PARAMETER") state: MembershipCodeRedemptionUiState,
): MembershipCodeRedemptionUiState = MembershipCodeRedemptionUiState()

/**
 * Null and unrecognized codes fall through to the generic message.
 */
fun redemptionBusinessErrorMessage(code: String?): String = when (code) {
    "REDEMPTION_CODE_INVALID" -> "兑换码无效，请检查后重新输入"
    "REDEMPTION_CODE_USED" -> "兑换码已被使用，请更换其他兑换码"
    "REDEMPTION_CODE_EXPIRED" -> "兑换码已过期，请联系发放方获取新码"
    "REDEMPTION_CODE_DISABLED" -> "兑换码已停用，请联系发放方确认"
    "REDEMPTION_BATCH_USER_LIMIT" -> "本批次你已兑换过，可使用其他批次的兑换码"
    "REDEMPTION_LIFETIME_MEMBER" -> "当前已拥有长期有效的 Pro 权益"
    "REDEMPTION_IDEMPOTENCY_CONFLICT" -> "请求状态已变化，请返回后重试"
    "REDEMPTION_RATE_LIMITED" -> "操作过于频繁，请稍后再试"
    else -> "兑换失败，请稍后重试"
}

/**
 * Matches whitespace, Unicode space separators and dash variants.
 */
private val redemptionSeparators = Regex("""[\s\p{Z}\-\u2010-\u2015\u2212\uFE58\uFE63\uFF0D]+""")
private val canonicalRedemptionCode = Regex("^SMJ[A-HJ-NP-Z2-9]{16}$")
private const val MAX_REDEMPTION_INPUT_LENGTH = 64
private val terminalRedemptionBusinessCodes = setOf(
    "REDEMPTION_CODE_INVALID",
    "REDEMPTION_CODE_USED",
    "REDEMPTION_CODE_EXPIRED",
    "REDEMPTION_CODE_DISABLED",
    "REDEMPTION_BATCH_USER_LIMIT",
    "REDEMPTION_LIFETIME_MEMBER",
    "REDEMPTION_IDEMPOTENCY_CONFLICT",
)

private fun formatMembershipRedemptionInput(input: String): String =
    formatCompactRedemptionInput(compactMembershipRedemptionInput(input))
        .take(MAX_REDEMPTION_INPUT_LENGTH)

/**
 * NFKC folds full-width characters first, so full-width input compacts to the same code.
 */
private fun compactMembershipRedemptionInput(input: String): String = Normalizer
    .normalize(input, Normalizer.Form.NFKC)
    .uppercase(Locale.ROOT)
    .replace(redemptionSeparators, "")
    .take(MAX_REDEMPTION_INPUT_LENGTH)

/**
 * Splits into a three-character head and then groups of four, so "SMJAB" gives "SMJ-AB".
 */
private fun formatCompactRedemptionInput(compact: String): String {
    if (compact.length <= 3) return compact
    return buildList {
        add(compact.take(3))
        addAll(compact.drop(3).chunked(4))
    }.joinToString("-")
}
