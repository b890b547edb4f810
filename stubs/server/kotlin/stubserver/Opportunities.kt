// A stand-in for the app's own server, used for tests and local runs: brand opportunities (list,
// detail, favorites, daily card quota, card profile, card submissions). Errors always carry a body.
package stubserver

import org.json.JSONObject

private val MAINLAND_MOBILE = Regex("^1[3-9]\\d{9}$")

fun Router.opportunityRoutes() {
    on("GET", "/opportunities") { call ->
        optionalUser(call)
        page(searchable(call.query["query"]).filter { it.status == "published" }, call, 50) { opportunityJson(it) }
    }
    on("GET", "/opportunities/favorites") { call ->
        val user = requireUser(call)
        val items = user.favoriteOpportunityIds.reversed().mapNotNull { id -> opportunities.firstOrNull { it.id == id } }
        obj("items" to jsonArray(items) { opportunityJson(it) })
    }
    on("GET", "/opportunities/card-quota") { call -> quotaJson(requireUser(call)) }
    on("GET", "/opportunities/card-profile") { call ->
        val card = requireUser(call).card ?: StubCard("", "", "", "")
        obj("item" to obj("name" to card.name, "phone" to card.phone, "wechat" to card.wechat, "note" to card.note))
    }
    on("GET", "/opportunities/submitted-ids") { call ->
        obj("ids" to jsonArray(requireUser(call).submissions.map { it.opportunityId }.distinct()) { it })
    }
    on("GET", "/opportunities/submissions") { call ->
        val user = requireUser(call)
        val matching = searchable(call.query["query"]).map { it.id }.toSet()
        val items = user.submissions.filter { it.opportunityId in matching }.sortedByDescending { it.submittedAt }
        page(items, call, 50) { submission ->
            val opportunity = opportunities.first { it.id == submission.opportunityId }
            obj(
                "id" to submission.id,
                "opportunityId" to submission.opportunityId,
                "submittedAt" to isoOrNull(submission.submittedAt),
                "status" to submission.status,
                "opportunityStatus" to opportunity.status,
                "opportunity" to obj(
                    "title" to opportunity.title,
                    "content" to opportunity.content,
                    "cooperationStart" to isoOrNull(opportunity.cooperationStart),
                    "cooperationEnd" to isoOrNull(opportunity.cooperationEnd),
                    "budgetMinYuan" to opportunity.budgetMinCents?.let { it / 100 },
                    "budgetMaxYuan" to opportunity.budgetMaxCents?.let { it / 100 },
                    "scheduleText" to opportunity.scheduleText,
                    "budgetText" to opportunity.budgetText,
                ),
            )
        }.put("total", items.size)
    }
    on("GET", "/opportunities/{id}") { call ->
        optionalUser(call)
        obj("item" to opportunityJson(requireOpportunity(call.params[0])))
    }
    on("PUT", "/opportunities/{id}/favorite") { call ->
        val user = requireUser(call)
        user.favoriteOpportunityIds += requireOpportunity(call.params[0]).id
        obj("favorite" to true)
    }
    on("DELETE", "/opportunities/{id}/favorite") { call ->
        val user = requireUser(call)
        user.favoriteOpportunityIds -= call.params[0]
        obj("favorite" to false)
    }
    on("POST", "/opportunities/{id}/submissions") { call ->
        val user = requireUser(call)
        val opportunity = requireOpportunity(call.params[0])
        if (opportunity.status != "published" ||
            opportunity.applicationDeadline?.let { now() >= it } == true
        ) {
            throw HttpError(409, "OPPORTUNITY_CLOSED", "该商机已停止报名")
        }
        if (user.submissions.any { it.opportunityId == opportunity.id }) {
            throw HttpError(409, "ALREADY_SUBMITTED", "Already submitted")
        }
        val accountsJson = call.json.optJSONArray("platformAccounts")
        val accounts = (0 until (accountsJson?.length() ?: 0)).map { accountsJson!!.getJSONObject(it) }
            .mapNotNull { account ->
                val platform = account.text("platform")
                val name = account.text("accountName")
                if (platform != null && name != null) platform to name else null
            }
        val card = validCard(call.json.optJSONObject("card") ?: JSONObject(), user.card, accounts.isEmpty())
        val limit = entitlement(user).opportunityDailyLimit
        if (limit != null && usedToday(user) >= limit) {
            throw HttpError(429, "DAILY_LIMIT_REACHED", "Daily limit reached", mapOf("dailyLimit" to limit))
        }
        user.card = card
        user.submissions += StubSubmission(newId(), opportunity.id, now(), accounts, card)
        obj("quota" to quotaJson(user))
    }
}

private fun StubState.searchable(query: String?): List<StubOpportunity> {
    val terms = query?.trim().orEmpty()
    return opportunities
        .filter { terms.isEmpty() || it.title.contains(terms, ignoreCase = true) || it.content.contains(terms, ignoreCase = true) }
        .sortedByDescending { it.publishedAt }
}

private fun StubState.requireOpportunity(id: String): StubOpportunity =
    opportunities.firstOrNull { it.id == id } ?: throw HttpError(404, "OPPORTUNITY_NOT_FOUND", "商机不存在或已下线")

private fun StubState.usedToday(user: StubUser): Int = user.submissions.count { isSameDay(it.submittedAt, today()) }

private fun StubState.quotaJson(user: StubUser): JSONObject {
    val limit = entitlement(user).opportunityDailyLimit
    val used = usedToday(user)
    return obj(
        "isUnlimited" to (limit == null),
        "dailyLimit" to limit,
        "usedToday" to used,
        "remaining" to limit?.let { (it - used).coerceAtLeast(0) },
    )
}

/**
 * The card sent with the submission, or the saved one when none is sent. A name, one contact
 * (phone or WeChat) and at least one platform account are needed; malformed fields are invalid.
 */
private fun validCard(json: JSONObject, saved: StubCard?, noAccounts: Boolean): StubCard {
    val card = if (json.length() == 0 && saved != null) {
        saved
    } else {
        StubCard(
            json.text("name").orEmpty(),
            json.text("phone").orEmpty().replace(Regex("[\\s-]"), "").removePrefix("+86"),
            json.text("wechat").orEmpty(),
            json.text("note").orEmpty(),
        )
    }
    val missing = buildList {
        if (card.name.isEmpty()) add("name")
        if (card.phone.isEmpty() && card.wechat.isEmpty()) add("contact")
        if (noAccounts) add("platformAccounts")
    }
    if (missing.isNotEmpty()) {
        throw HttpError(422, "PROFILE_INCOMPLETE", "Profile incomplete", mapOf("missing" to jsonArray(missing) { it }))
    }
    if (card.name.length > 50 || card.wechat.length > 64 || card.note.length > 300 ||
        (card.phone.isNotEmpty() && !MAINLAND_MOBILE.matches(card.phone))
    ) {
        throw HttpError(422, "INVALID_CARD", "Invalid card")
    }
    return card
}

private fun StubState.opportunityJson(opportunity: StubOpportunity): JSONObject = obj(
    "id" to opportunity.id,
    "title" to opportunity.title,
    "content" to opportunity.content,
    "publishedAt" to isoOrNull(opportunity.publishedAt),
    "cooperationStart" to isoOrNull(opportunity.cooperationStart),
    "cooperationEnd" to isoOrNull(opportunity.cooperationEnd),
    "budgetMinCents" to opportunity.budgetMinCents,
    "budgetMaxCents" to opportunity.budgetMaxCents,
    "applicationDeadline" to isoOrNull(opportunity.applicationDeadline),
    "scheduleText" to opportunity.scheduleText,
    "budgetText" to opportunity.budgetText,
)
