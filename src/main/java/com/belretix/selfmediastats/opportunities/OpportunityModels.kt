/*
 * Turns JSON response bodies into opportunity pages, details, favorites, quotas, submitted ids and
 * submission history. Each internal parse function builds a JSONObject from the text and hands off
 * to private JSONObject and JSONArray extensions. Required fields throw JSONException when they
 * are missing or of the wrong type. The listing path lets a malformed present timestamp throw from
 * Instant.parse. The submission path's helpers instead turn bad dates, non-string text and inexact
 * numbers into null.
 */
package com.belretix.selfmediastats.opportunities

import java.math.BigDecimal
import java.time.Instant
import java.time.format.DateTimeParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun parseOpportunityPage(text: String): OpportunityPage {
    val root = JSONObject(text)
    val items = root.getJSONArray("items").toOpportunityList()
    // A blank value or the literal text "null" both mean there is no further page, so nextCursor
    // becomes null.
    val nextCursor = root.optString("nextCursor").takeIf { it.isNotBlank() && it != "null" }
    return OpportunityPage(items = items, nextCursor = nextCursor)
}

internal fun parseOpportunityDetail(text: String): Opportunity {
    return JSONObject(text).getJSONObject("item").toOpportunity()
}

internal fun parseOpportunityFavorites(text: String): List<Opportunity> {
    // Every item from this response is marked as a favorite; the other paths leave isFavorite at
    // its default of false.
    return JSONObject(text).getJSONArray("items").toOpportunityList(isFavorite = true)
}

internal fun parseOpportunityQuota(text: String): OpportunityQuota {
    return parseOpportunityQuota(JSONObject(text))
}

internal fun parseSubmittedOpportunityIds(text: String): Set<String> {
    val ids = JSONObject(text).getJSONArray("ids")
    // Blank entries are skipped and duplicate ids collapse in the set.
    return buildSet {
        for (index in 0 until ids.length()) {
            val id = ids.optString(index)
            if (id.isNotBlank()) add(id)
        }
    }
}

/**
 * isUnlimited and usedToday are required and throw if absent, while dailyLimit and remaining may
 * be missing or JSON null.
 */
internal fun parseOpportunityQuota(root: JSONObject): OpportunityQuota {
    return OpportunityQuota(
        isUnlimited = root.getBoolean("isUnlimited"),
        dailyLimit = root.optIntOrNull("dailyLimit"),
        usedToday = root.getInt("usedToday"),
        remaining = root.optIntOrNull("remaining"),
    )
}

/**
 * Only the nested quota object of the submission response is read.
 */
internal fun parseOpportunitySubmission(text: String): OpportunitySubmissionResult {
    return OpportunitySubmissionResult(
        quota = parseOpportunityQuota(JSONObject(text).getJSONObject("quota")),
    )
}

internal fun parseOpportunitySubmissions(text: String): OpportunitySubmissionPage {
    val root = JSONObject(text)
    val submissions = root.getJSONArray("items")
    // nextCursor goes through optSubmissionTextOrNull, so a missing key, a JSON null or a
    // non-string value all give null.
    return OpportunitySubmissionPage(
        items = buildList(submissions.length()) {
            // submittedAt must be a JSON string, and one malformed timestamp throws from
            // Instant.parse, which fails the whole page.
            for (index in 0 until submissions.length()) {
                val item = submissions.getJSONObject(index)
                add(
                    OpportunitySubmissionSummary(
                        id = item.getString("id"),
                        opportunityId = item.getString("opportunityId"),
                        submittedAt = Instant.parse(item.getStrictString("submittedAt")),
                        status = item.getString("status"),
                        opportunityStatus = item.getString("opportunityStatus"),
                        opportunity = item.getJSONObject("opportunity").toSubmissionOpportunity(),
                    ),
                )
            }
        },
        total = root.getInt("total"),
        nextCursor = root.optSubmissionTextOrNull("nextCursor"),
    )
}

private fun JSONArray.toOpportunityList(isFavorite: Boolean = false): List<Opportunity> {
    // The list is presized to the array length, and the same isFavorite flag is applied to each
    // element.
    return buildList(length()) {
        for (index in 0 until length()) {
            add(getJSONObject(index).toOpportunity(isFavorite = isFavorite))
        }
    }
}

/**
 * id, title, content and publishedAt are required; a present but malformed date in any optional
 * field still throws.
 */
private fun JSONObject.toOpportunity(isFavorite: Boolean = false): Opportunity {
    return Opportunity(
        id = getString("id"),
        title = getString("title"),
        content = getString("content"),
        cooperationStart = optInstantOrNull("cooperationStart"),
        cooperationEnd = optInstantOrNull("cooperationEnd"),
        budgetMinCents = optLongOrNull("budgetMinCents"),
        budgetMaxCents = optLongOrNull("budgetMaxCents"),
        publishedAt = Instant.parse(getString("publishedAt")),
        applicationDeadline = optInstantOrNull("applicationDeadline"),
        scheduleText = optTextOrNull("scheduleText"),
        budgetText = optTextOrNull("budgetText"),
        isFavorite = isFavorite,
    )
}

private fun JSONObject.optIntOrNull(key: String): Int? {
    // Checking has and isNull first turns a missing key or JSON null into null instead of letting
    // getInt throw.
    return if (has(key) && !isNull(key)) getInt(key) else null
}

private fun JSONObject.optLongOrNull(key: String): Long? {
    return if (has(key) && !isNull(key)) getLong(key) else null
}

private fun JSONObject.optInstantOrNull(key: String): Instant? {
    // Absent, null or blank text gives null, but present text that is not a valid instant throws
    // DateTimeParseException.
    return optTextOrNull(key)?.let(Instant::parse)
}

private fun JSONObject.optTextOrNull(key: String): String? {
    // The value is trimmed, so whitespace-only text such as "  " gives null.
    return if (has(key) && !isNull(key)) optString(key).trim().takeIf { it.isNotEmpty() } else null
}

private fun JSONObject.getStrictString(key: String): String {
    // A missing key throws from get, and a present value that is not a string, such as a number or
    // JSON null, throws here.
    return get(key) as? String ?: throw JSONException("$key must be a string")
}

private fun JSONObject.optSubmissionTextOrNull(key: String): String? {
    // Only real string values are accepted; a number, JSON null or missing key gives null and
    // never throws.
    return (opt(key) as? String)?.trim()?.takeIf(String::isNotEmpty)
}

private fun JSONObject.optSubmissionInstantOrNull(key: String): Instant? {
    // A malformed timestamp gives null, so one bad date cannot fail the whole submission list.
    return optSubmissionTextOrNull(key)?.let {
        try {
            Instant.parse(it)
        } catch (_: DateTimeParseException) {
            null
        }
    }
}

private fun JSONObject.optSubmissionLongOrNull(key: String): Long? {
    // Going through BigDecimal of the number's text makes longValueExact reject fractions and
    // out-of-range values: 12.0 gives 12, while 12.5 throws ArithmeticException and gives null.
    // Text like "NaN" throws NumberFormatException, which also gives null.
    return (opt(key) as? Number)?.let {
        try {
            BigDecimal(it.toString()).longValueExact()
        } catch (_: ArithmeticException) {
            null
        } catch (_: NumberFormatException) {
            null
        }
    }
}

private fun JSONObject.toSubmissionOpportunity(): OpportunitySubmissionOpportunity {
    // Only title and content are required here; every other field falls back to null instead of
    // throwing.
    return OpportunitySubmissionOpportunity(
        title = getString("title"),
        content = getString("content"),
        cooperationStart = optSubmissionInstantOrNull("cooperationStart"),
        cooperationEnd = optSubmissionInstantOrNull("cooperationEnd"),
        budgetMinYuan = optSubmissionLongOrNull("budgetMinYuan"),
        budgetMaxYuan = optSubmissionLongOrNull("budgetMaxYuan"),
        scheduleText = optSubmissionTextOrNull("scheduleText"),
        budgetText = optSubmissionTextOrNull("budgetText"),
    )
}
