/*
 * Computes local points: each check-in day's award in a 28-day cycle, whether a streak continues
 * from the stored check-in date, claim keys for tasks, and a summary of balance, tasks and
 * products. summaryFor and completeCheckIn both go through nextStreakCount and checkInAward, so
 * the previewed award matches the one actually granted that day. Dates are compared as
 * LocalDate.toString() strings, so lastCheckInDate only matches when it uses that yyyy-MM-dd form.
 * Nothing is stored here: callers pass in the count, balance and claimed keys, and persist what
 * comes back.
 */
package com.belretix.selfmediastats.points

import com.belretix.selfmediastats.data.Deal
import java.time.LocalDate
import java.time.ZoneId

object LocalPointsRules {
    const val DEAL_CREATED_POINTS = 1
    const val DEAL_CREATED_DAILY_LIMIT = 3
    const val PRO_30_DAY_PRICE = 150

    /**
     * Keyed by cycle day (1..28); days missing from the map get no milestone bonus.
     */
    private val milestoneBonuses = mapOf(7 to 5, 14 to 10, 21 to 15, 28 to 20)

    private data class FixedTaskClaim(val points: Int, val frequency: PointsTaskFrequency)

    /**
     * Looked up by pointsForTaskClaim and frequencyForTaskClaim, which both return null for a code
     * not listed here.
     */
    private val fixedTaskClaims = mapOf(
        "profileCompleted" to FixedTaskClaim(10, PointsTaskFrequency.Once),
        "accountMatrixCompleted" to FixedTaskClaim(15, PointsTaskFrequency.Once),
        "firstImportCompleted" to FixedTaskClaim(20, PointsTaskFrequency.Once),
        "firstDealCreated" to FixedTaskClaim(15, PointsTaskFrequency.Once),
        "dealCreated" to FixedTaskClaim(DEAL_CREATED_POINTS, PointsTaskFrequency.Daily)
    )

    /**
     * The only product offered, priced at PRO_30_DAY_PRICE points.
     */
    private val approvedProducts = listOf(
        PointsProduct(
            id = "pro_30d",
            title = "Pro 会员 30 天",
            description = "解锁 5 个账本、双向同步与月报趋势",
            points = PRO_30_DAY_PRICE,
            kind = PointsProductKind.Membership,
            durationDays = 30,
            rollingLimitDays = 30
        )
    )

    // Streaks run in 28-day cycles: the base grows 1..7 each week, with a bonus on days 7/14/21/28.
    fun checkInAward(consecutiveDay: Int): CheckInAward {
        require(consecutiveDay > 0) { "consecutiveDay must be positive" }
        // Example: day 30 maps to cycle day 2, so base 2 and total 2, while day 28 gives base 7
        // plus milestone 20, total 27.
        val cycleDay = ((consecutiveDay - 1) % 28) + 1
        val base = ((cycleDay - 1) % 7) + 1
        val milestone = milestoneBonuses[cycleDay] ?: 0
        return CheckInAward(base, milestone, base + milestone)
    }

    fun pointsForConsecutiveDays(days: Int): Int {
        require(days >= 0) { "days must not be negative" }
        // A days value of 0 gives an empty range and 0 points; one full cycle of 28 days sums
        // bases of 4 × 28 = 112 plus bonuses of 50, giving 162.
        return (1..days).sumOf { checkInAward(it).total }
    }

    fun pointsForTaskClaim(code: String): Int? = fixedTaskClaims[code]?.points
    fun frequencyForTaskClaim(code: String): PointsTaskFrequency? = fixedTaskClaims[code]?.frequency

    fun nextStreakCount(
        lastCheckInDate: String,
        currentCount: Int,
        today: LocalDate
    ): Int = when (lastCheckInDate) {
        // If the last check-in was today, the count is kept but floored at 1. If it was yesterday,
        // the count goes up by one, with a negative count treated as 0, so a count of 6 becomes 7.
        // Any other date, including an empty or malformed string, restarts at 1.
        today.toString() -> currentCount.coerceAtLeast(1)
        today.minusDays(1).toString() -> 1 + currentCount.coerceAtLeast(0)
        else -> 1
    }

    fun completeCheckIn(
        lastCheckInDate: String,
        currentCount: Int,
        currentBalance: Int,
        claimedTaskKeys: Set<String>,
        today: LocalDate
    ): CompletedCheckIn {
        // A repeat check-in on the same day awards 0 and returns the inputs unchanged, except that
        // the count is floored at 1.
        if (lastCheckInDate == today.toString()) {
            return CompletedCheckIn(
                lastCheckInDate = lastCheckInDate,
                consecutiveDays = currentCount.coerceAtLeast(1),
                balance = currentBalance,
                claimedTaskKeys = claimedTaskKeys,
                pointsAwarded = 0
            )
        }
        val nextCount = nextStreakCount(lastCheckInDate, currentCount, today)
        val award = checkInAward(nextCount)
        // The key has the form code:date, so it marks only today's check-in as claimed.
        val taskKey = taskClaimKey("dailyCheckIn", PointsTaskFrequency.Daily, today)
        return CompletedCheckIn(
            lastCheckInDate = today.toString(),
            consecutiveDays = nextCount,
            balance = currentBalance + award.total,
            claimedTaskKeys = claimedTaskKeys + taskKey,
            pointsAwarded = award.total
        )
    }

    /**
     * Daily and Repeatable codes get a date suffix, so each day has its own key. Once codes use
     * the bare code, so a single entry covers every day.
     */
    fun taskClaimKey(code: String, frequency: PointsTaskFrequency, today: LocalDate): String =
        when (frequency) {
            PointsTaskFrequency.Daily,
            PointsTaskFrequency.Repeatable -> "$code:$today"
            PointsTaskFrequency.Once -> code
        }

    fun summaryFor(
        deals: List<Deal>,
        reminderEnabled: Boolean,
        lastCheckInDate: String,
        checkInCount: Int,
        localBalance: Int = 0,
        claimedTaskKeys: Set<String> = emptySet(),
        today: LocalDate = LocalDate.now(),
        zone: ZoneId = ZoneId.systemDefault()
    ): PointsSummary {
        // Deals with a non-null trashedAt are excluded from the count of deals created today.
        val activeDeals = deals.filter { it.trashedAt == null }
        val checkedInToday = lastCheckInDate == today.toString()
        // Before today's check-in, the preview follows the same streak rule as completeCheckIn.
        val nextCount = nextStreakCount(lastCheckInDate, checkInCount, today)
        // Both the preview award and roundDay use the next count, not the stored one. Example: a
        // check-in yesterday with a stored count of 7 reports consecutiveDays 7 but roundDay 8.
        val award = checkInAward(nextCount.coerceAtLeast(1))
        val checkInKey = taskClaimKey("dailyCheckIn", PointsTaskFrequency.Daily, today)
        val dealKey = taskClaimKey("dealCreated", PointsTaskFrequency.Daily, today)
        // createdAt is converted in the given zone before being compared with today, so the zone
        // decides where a day starts.
        val createdToday = activeDeals.count { it.createdAt.atZone(zone).toLocalDate() == today }
        val dealTaskCompleted = dealKey in claimedTaskKeys
        // The check-in task is eligible only once today's date has been recorded and its key has
        // not yet been claimed. The deal task's progress is capped at the daily limit, so 5 deals
        // today show 3 of 3.
        val tasks = listOf(
            PointsTask(
                code = "dailyCheckIn",
                title = "每日签到",
                points = award.total,
                mode = PointsTaskMode.Manual,
                frequency = PointsTaskFrequency.Daily,
                category = PointsTaskCategory.Daily,
                claimed = checkInKey in claimedTaskKeys,
                eligible = checkedInToday && checkInKey !in claimedTaskKeys,
                description = "7 天递增，连续 7/14/21/28 天有额外奖励"
            ),
            PointsTask(
                code = "dealCreated",
                title = "创建有效商单",
                points = DEAL_CREATED_POINTS,
                mode = PointsTaskMode.Manual,
                frequency = PointsTaskFrequency.Daily,
                category = PointsTaskCategory.Daily,
                claimed = dealTaskCompleted,
                eligible = createdToday > 0 && !dealTaskCompleted,
                progress = PointsTaskProgress(
                    current = createdToday.coerceAtMost(DEAL_CREATED_DAILY_LIMIT),
                    target = DEAL_CREATED_DAILY_LIMIT
                ),
                description = "完成后手动领取，每天最多 $DEAL_CREATED_DAILY_LIMIT 分"
            ),
            PointsTask(
                code = "profileCompleted",
                title = "完善个人信息",
                points = 10,
                mode = PointsTaskMode.Manual,
                frequency = PointsTaskFrequency.Once,
                category = PointsTaskCategory.Newcomer,
                claimed = "profileCompleted" in claimedTaskKeys,
                description = if (reminderEnabled) "提醒已开启" else "登录后同步服务端任务"
            )
        )

        // The local balance is floored at 0.
        return PointsSummary(
            balance = PointsBalance(total = localBalance.coerceAtLeast(0)),
            checkIn = PointsCheckIn(
                date = today.toString(),
                consecutiveDays = checkInCount,
                roundDay = ((nextCount.coerceAtLeast(1) - 1) % 28) + 1,
                checkedInToday = checkedInToday,
                todayPoints = award.total
            ),
            tasks = tasks,
            products = approvedProducts
        )
    }

    /**
     * Breakdown of one day's award, where total is base plus milestone.
     */
    data class CheckInAward(
        val base: Int,
        val milestone: Int,
        val total: Int
    )

    /**
     * The values the caller persists after completeCheckIn.
     */
    data class CompletedCheckIn(
        val lastCheckInDate: String,
        val consecutiveDays: Int,
        val balance: Int,
        val claimedTaskKeys: Set<String>,
        val pointsAwarded: Int
    )
}
