// A stand-in for the app's own server, used for tests and local runs: points (summary, ledger,
// daily check-in, tasks, redemptions). Points come only from the check-in and the task rules below,
// which follow the app's own rules (points/LocalPointsRules).
package stubserver

import java.time.Duration
import java.time.LocalDate
import org.json.JSONObject

private const val CYCLE_DAYS = 28
private val MILESTONES = linkedMapOf(7 to 5, 14 to 10, 21 to 15, 28 to 20)
private const val DEAL_CREATED_TARGET = 3
private const val ACCOUNT_MATRIX_TARGET = 2

private class TaskRule(
    val code: String,
    val title: String,
    val points: Int,
    val frequency: String,
    val category: String,
    val description: String,
)

private val TASKS = listOf(
    TaskRule("dailyCheckIn", "每日签到", 0, "daily", "daily", "7 天递增，连续 7/14/21/28 天有额外奖励"),
    TaskRule("dealCreated", "创建有效商单", 1, "daily", "daily", "当天创建并同步商单后领取"),
    TaskRule("profileCompleted", "完善个人信息", 10, "once", "newcomer", "设置昵称和头像"),
    TaskRule("accountMatrixCompleted", "完善账号矩阵", 15, "once", "newcomer", "添加至少 $ACCOUNT_MATRIX_TARGET 个自媒体账号"),
    TaskRule("firstImportCompleted", "首次导入数据", 20, "once", "newcomer", "首次从 Excel 导入商单"),
    TaskRule("firstDealCreated", "创建第一笔商单", 15, "once", "newcomer", "创建并同步第一笔商单"),
)

private class CheckInAward(val base: Int, val milestone: Int) {
    val total get() = base + milestone
}

/** Streak day n: base 1..7 by weekday of the 28-day round, plus the milestone bonus of days 7/14/21/28. */
private fun checkInAward(consecutiveDay: Int): CheckInAward {
    val cycleDay = cycleDay(consecutiveDay)
    return CheckInAward((cycleDay - 1) % 7 + 1, MILESTONES[cycleDay] ?: 0)
}

private fun cycleDay(consecutiveDay: Int): Int = (consecutiveDay.coerceAtLeast(1) - 1) % CYCLE_DAYS + 1

private fun streakEnding(user: StubUser, day: LocalDate): Int {
    var count = 0
    while (day.minusDays(count.toLong()) in user.checkInDays) count += 1
    return count
}

fun StubState.pointsBalance(user: StubUser): Int = user.pointsLedger.lastOrNull()?.balanceAfter ?: 0

private fun StubState.addPoints(user: StubUser, points: Int, source: String, description: String, mode: String) {
    user.pointsLedger += StubPointsEntry(
        newId(), if (points >= 0) "earn" else "spend", source, points, description, now(), mode,
        pointsBalance(user) + points,
    )
}

fun Router.pointsRoutes() {
    on("GET", "/points/summary") { call -> pointsSummary(requireUser(call)) }
    on("GET", "/points/ledger") { call ->
        page(requireUser(call).pointsLedger.reversed(), call, 100) { ledgerJson(it) }
    }
    on("POST", "/points/check-in") { call -> checkIn(requireUser(call)) }
    on("POST", "/points/events/first-import") { call ->
        val user = requireUser(call)
        call.json.text("importId") ?: throw badRequest("Missing importId")
        val status = if (user.firstImportAt == null) "recorded" else "duplicate"
        if (user.firstImportAt == null) user.firstImportAt = now()
        obj("status" to status, "basePoints" to 0, "milestonePoints" to 0, "pointsAwarded" to 0)
    }
    on("POST", "/points/tasks/{code}/claim") { call ->
        val user = requireUser(call)
        val key = call.json.text("idempotencyKey")
        key?.let { user.idempotentReplies["task:$it"] }?.let { return@on it }
        claimTask(user, call.params[0]).also { reply -> key?.let { user.idempotentReplies["task:$it"] = reply } }
    }
    on("POST", "/points/redeem") { call ->
        val user = requireUser(call)
        redeemPoints(user, call.json.text("productId").orEmpty(), call.json.text("idempotencyKey"))
    }
}

private fun StubState.checkIn(user: StubUser): JSONObject {
    val today = today()
    if (today in user.checkInDays) {
        return obj(
            "status" to "duplicate", "date" to today.toString(), "consecutiveDays" to streakEnding(user, today),
            "basePoints" to 0, "milestonePoints" to 0, "pointsAwarded" to 0,
        )
    }
    val consecutive = streakEnding(user, today.minusDays(1)) + 1
    val award = checkInAward(consecutive)
    user.checkInDays += today
    user.claimedTasks += "dailyCheckIn:$today"
    addPoints(user, award.total, "check_in", "每日签到（连续 $consecutive 天）", "manual")
    return obj(
        "status" to "checked_in", "date" to today.toString(), "consecutiveDays" to consecutive,
        "basePoints" to award.base, "milestonePoints" to award.milestone, "pointsAwarded" to award.total,
    )
}

private fun TaskRule.claimKey(today: LocalDate): String = if (frequency == "daily") "$code:$today" else code

/** Progress toward a task from what the user did, or null for tasks that have none. */
private fun StubState.taskProgress(user: StubUser, rule: TaskRule): Pair<Int, Int>? = when (rule.code) {
    "dealCreated" -> {
        val today = today()
        val created = activeProjects(user).count { isSameDay(it.createdAt, today) } +
            activeDeals(user).count { isSameDay(it.createdAt, today) }
        minOf(created, DEAL_CREATED_TARGET) to DEAL_CREATED_TARGET
    }
    "accountMatrixCompleted" -> {
        val accounts = user.records.values.count { it.entityType == "creator_account" && it.deletedAt == null }
        minOf(accounts, ACCOUNT_MATRIX_TARGET) to ACCOUNT_MATRIX_TARGET
    }
    else -> null
}

private fun StubState.taskEligible(user: StubUser, rule: TaskRule): Boolean = when (rule.code) {
    "dailyCheckIn" -> today() !in user.checkInDays
    "dealCreated" -> (taskProgress(user, rule)?.first ?: 0) > 0
    "accountMatrixCompleted" -> taskProgress(user, rule)?.let { it.first >= it.second } == true
    "profileCompleted" -> !user.nickname.isNullOrBlank() && user.avatar != null
    "firstImportCompleted" -> user.firstImportAt != null
    "firstDealCreated" -> activeDealCount(user) > 0
    else -> false
}

private fun StubState.claimTask(user: StubUser, code: String): JSONObject {
    val rule = TASKS.firstOrNull { it.code == code } ?: throw HttpError(404, "TASK_NOT_FOUND", "积分任务不存在")
    if (code == "dailyCheckIn") return checkIn(user)
    val key = rule.claimKey(today())
    if (key in user.claimedTasks) {
        return obj("status" to "duplicate", "basePoints" to 0, "milestonePoints" to 0, "pointsAwarded" to 0)
    }
    if (!taskEligible(user, rule)) throw HttpError(409, "TASK_NOT_ELIGIBLE", "任务尚未完成")
    user.claimedTasks += key
    addPoints(user, rule.points, "task:$code", rule.title, "manual")
    return obj("status" to "claimed", "basePoints" to rule.points, "milestonePoints" to 0, "pointsAwarded" to rule.points)
}

private fun StubState.pointsSummary(user: StubUser): JSONObject {
    val today = today()
    val checkedInToday = today in user.checkInDays
    val current = streakEnding(user, if (checkedInToday) today else today.minusDays(1))
    val roundCount = if (checkedInToday) current else current + 1
    val reachedDay = if (current > 0) cycleDay(current) else 0
    return obj(
        "balance" to obj(
            "total" to pointsBalance(user),
            "todayEarned" to user.pointsLedger.filter { it.points > 0 && isSameDay(it.createdAt, today) }.sumOf { it.points },
            "expiresWithin30Days" to 0,
        ),
        "checkIn" to obj(
            "date" to today.toString(),
            "consecutiveDays" to current,
            "roundDay" to cycleDay(roundCount),
            "checkedInToday" to checkedInToday,
            "todayPoints" to checkInAward(roundCount).total,
            "cycle" to jsonArray(1..7) { obj("day" to it, "points" to checkInAward(it).base) },
            "milestones" to jsonArray(MILESTONES.entries) { (day, points) ->
                obj("day" to day, "points" to points, "reached" to (reachedDay >= day))
            },
        ),
        "tasks" to jsonArray(TASKS) { rule ->
            val progress = taskProgress(user, rule)
            obj(
                "code" to rule.code,
                "title" to rule.title,
                "points" to if (rule.code == "dailyCheckIn") checkInAward(roundCount).total else rule.points,
                "mode" to "manual",
                "frequency" to rule.frequency,
                "category" to rule.category,
                "claimed" to (rule.claimKey(today) in user.claimedTasks),
                "eligible" to taskEligible(user, rule),
                "progress" to progress?.let { obj("current" to it.first, "target" to it.second) },
                "description" to rule.description,
            )
        },
        "products" to jsonArray(pointsProducts) { product ->
            val redemptions = user.pointsRedemptions.filter { it.productId == product.id }
            obj(
                "id" to product.id,
                "title" to product.title,
                "description" to product.description,
                "points" to product.points,
                "kind" to product.kind,
                "durationDays" to product.durationDays,
                "rollingLimitDays" to product.rollingLimitDays,
                "owned" to (lastRedemptionBlocks(user, product) != null),
                "quantity" to redemptions.size,
            )
        },
        "ledger" to jsonArray(user.pointsLedger.reversed().take(20)) { ledgerJson(it) },
    )
}

private fun StubState.ledgerJson(entry: StubPointsEntry): JSONObject = obj(
    "id" to entry.id,
    "type" to entry.type,
    "source" to entry.source,
    "points" to entry.points,
    "description" to entry.description,
    "createdAt" to isoOrNull(entry.createdAt),
    "expiresAt" to null,
    "mode" to entry.mode,
    "balanceAfter" to entry.balanceAfter,
)

/** The redemption inside the product's rolling limit that blocks another one, if any. */
private fun StubState.lastRedemptionBlocks(user: StubUser, product: StubPointsProduct): StubPointsRedemption? {
    val days = product.rollingLimitDays ?: return null
    return user.pointsRedemptions.lastOrNull {
        it.productId == product.id && Duration.between(it.redeemedAt, now()) < Duration.ofDays(days)
    }
}

/** Spends points on a points product; membership products add their days of Pro. */
fun StubState.redeemPoints(user: StubUser, productId: String, idempotencyKey: String?): JSONObject {
    val key = idempotencyKey ?: throw badRequest("Missing idempotencyKey")
    (user.idempotentReplies["redeem:$key"] as? JSONObject)?.let { return it }
    val product = pointsProducts.firstOrNull { it.id == productId }
        ?: throw HttpError(404, "POINTS_PRODUCT_NOT_FOUND", "积分商品不存在")
    if (lastRedemptionBlocks(user, product) != null) {
        throw HttpError(409, "POINTS_REDEMPTION_LIMITED", "该商品 ${product.rollingLimitDays} 天内只能兑换一次")
    }
    if (pointsBalance(user) < product.points) throw HttpError(409, "INSUFFICIENT_POINTS", "Insufficient points")
    val redemption = StubPointsRedemption(
        newId(), product.id, product.points, product.durationDays.takeIf { product.kind == "membership" }, now(),
    )
    user.pointsRedemptions += redemption
    addPoints(user, -product.points, "redemption:${product.id}", "兑换${product.title}", "redemption")
    return obj(
        "id" to redemption.id,
        "productId" to product.id,
        "pointsSpent" to product.points,
        "balanceAfter" to pointsBalance(user),
        "expiresAt" to isoOrNull(if (product.kind == "membership") proExpiresAt(user) else null),
        "status" to "completed",
    ).also { user.idempotentReplies["redeem:$key"] = it }
}
