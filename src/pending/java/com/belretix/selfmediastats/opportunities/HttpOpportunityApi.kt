package com.belretix.selfmediastats.opportunities

import com.belretix.selfmediastats.network.UserFacingHttpException
import java.net.URLEncoder
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

/**
 * Account fields are trimmed. The "card" key is left out entirely when no card is given.
 */
fun opportunitySubmissionBody(
    platformAccounts: List<OpportunityPlatformAccount>,
    card: OpportunityCard? = null,
): String = JSONObject()
    .put(
        "platformAccounts",
        JSONArray().apply {
            platformAccounts.forEach { account ->
                put(
                    JSONObject()
                        .put("platform", account.platform.trim())
                        .put("accountName", account.accountName.trim()),
                )
            }
        },
    )
    .apply {
        card?.normalized()?.let { normalizedCard ->
            put(
                "card",
                JSONObject()
                    .put("name", normalizedCard.name)
                    .put("phone", normalizedCard.phone)
                    .put("wechat", normalizedCard.wechat)
                    .put("note", normalizedCard.note),
            )
        }
    }
    .toString()

/**
 * Throws JSONException if "item" or any of its four string fields is absent.
 */
internal fun parseOpportunityCardProfile(text: String): OpportunityCard {
    val item = JSONObject(text).getJSONObject("item")
    return OpportunityCard(
        name = item.getString("name"),
        phone = item.getString("phone"),
        wechat = item.getString("wechat"),
        note = item.getString("note"),
    ).normalized()
}

fun parseOpportunityHttpError(error: UserFacingHttpException): OpportunityApiException {
    // A body that isn't JSON becomes an empty object, giving Unknown, no missing fields and a null
    // dailyLimit.
    val json = runCatching { JSONObject(error.responseText) }.getOrDefault(JSONObject())
    val code = when (json.optString("code")) {
        "DAILY_LIMIT_REACHED" -> OpportunityErrorCode.DailyLimitReached
        "ALREADY_SUBMITTED" -> OpportunityErrorCode.AlreadySubmitted
        "PROFILE_INCOMPLETE" -> OpportunityErrorCode.ProfileIncomplete
        "INVALID_CARD" -> OpportunityErrorCode.InvalidCard
        else -> OpportunityErrorCode.Unknown
    }
    val missingArray = json.optJSONArray("missing")
    val missing = missingArray?.let { values -> List(values.length()) { values.getString(it) } }.orEmpty()
    // An explicit JSON null stays null instead of making getInt throw.
    val dailyLimit = if (json.has("dailyLimit") && !json.isNull("dailyLimit")) json.getInt("dailyLimit") else null
    return OpportunityApiException(
        code = code,
        missing = missing,
        dailyLimit = dailyLimit,
        message = when (code) {
            OpportunityErrorCode.ProfileIncomplete -> "请先完善名片资料"
            OpportunityErrorCode.InvalidCard -> "请检查名片信息后重试"
            OpportunityErrorCode.DailyLimitReached -> "今日免费发送次数已用完"
            OpportunityErrorCode.AlreadySubmitted -> "该商机已发送过名片"
            // Unrecognized codes keep the message already built from the HTTP error.
            OpportunityErrorCode.Unknown -> error.message ?: "商机操作失败"
        },
    )
}

/**
 * Form encoding, so a space becomes "+" rather than "%20".
 */
internal fun String.urlEncoded(): String = URLEncoder.encode(this, Charsets.UTF_8.name())
