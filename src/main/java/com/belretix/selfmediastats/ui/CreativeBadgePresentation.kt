/*
 * Turns badge progress into four titled sections of badge items: onboarding, check-in streak,
 * project count and cumulative income. Each section derives its unlocked state, earned date and
 * progress label from the raw records. The progress-level builder then lets any stored earned date
 * for a badge id override that result. The SelfMediaUiState overload first maps deals, non-deleted
 * positive receipts, creator accounts and check-in data into a CreativeBadgeProgress, then
 * delegates to it. The earned and total counts are summed from the sections on each read.
 */
package com.belretix.selfmediastats.ui

import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs

internal data class CreativeBadgePresentation(
    val sections: List<CreativeBadgeSection>,
) {
    /**
     * Summed from each section's own earnedCount on every read; nothing is cached.
     */
    val earnedCount: Int
        get() = sections.sumOf { section -> section.earnedCount }

    /**
     * Counts every badge in every section, earned or not.
     */
    val totalCount: Int
        get() = sections.sumOf { section -> section.badges.size }
}

/**
 * Sections are built from the records first; the map step then applies earnedDates by badge id.
 */
internal fun buildCreativeBadgePresentation(progress: CreativeBadgeProgress): CreativeBadgePresentation =
    CreativeBadgePresentation(
        sections = listOf(
            onboardingBadgeSection(progress),
            checkInBadgeSection(progress),
            projectBadgeSection(progress),
            incomeBadgeSection(progress),
        ).map { section ->
            section.copy(
                badges = section.badges.map { badge ->
                    val earnedDate = progress.earnedDates[badge.id]
                    // A stored date wins: the badge is forced unlocked with that date even if the
                    // current records no longer reach it, and badges without a stored date keep
                    // their computed values.
                    if (earnedDate != null) badge.copy(unlocked = true, earnedOn = earnedDate) else badge
                }
            )
        },
    )

/**
 * Deal and account timestamps become local dates in zoneId, so the same instant can land on
 * different days in different zones. The check-in date comes from pointsSummary and falls back to
 * pointsLastCheckInDate when that is blank or unparsable. Receipts with deletedAt set or a
 * non-positive amount are dropped.
 */
internal fun buildCreativeBadgePresentation(
    state: SelfMediaUiState,
    zoneId: ZoneId = ZoneId.systemDefault(),
): CreativeBadgePresentation = buildCreativeBadgePresentation(
    CreativeBadgeProgress(
        consecutiveCheckInDays = state.pointsSummary.checkIn.consecutiveDays.coerceAtLeast(0),
        lastCheckInDate = state.pointsSummary.checkIn.date
            .parseBadgeDate()
            ?: state.pointsLastCheckInDate.parseBadgeDate(),
        projectRecords = state.allDeals.map { deal ->
            CreativeBadgeProjectRecord(
                createdOn = deal.createdAt.atZone(zoneId).toLocalDate(),
                brand = deal.brand.orEmpty(),
            )
        },
        incomeRecords = state.business.receipts
            .asSequence()
            .filter { it.deletedAt == null && it.amount > 0 }
            .map { receipt -> CreativeBadgeDatedAmount(receipt.receivedAt, receipt.amount) }
            .toList(),
        accountRecords = state.creatorAccounts.map { account ->
            CreativeBadgeAccountRecord(
                createdOn = account.createdAt.atZone(zoneId).toLocalDate(),
                platform = account.platform,
            )
        },
        earnedDates = state.badgeEarnedDates,
    )
)

/**
 * Four first-step badges; each earned date is the date of the record at which its condition first
 * held.
 */
private fun onboardingBadgeSection(progress: CreativeBadgeProgress): CreativeBadgeSection {
    // Unsorted, so the earliest date is taken with minOrNull below.
    val projectDates = progress.projectDates()
    // Sorted by date so the first receipt is the earliest payment.
    val receipts = progress.incomeRecords
        .filter { it.amount > 0 }
        .sortedBy { it.date }
    val seenPlatforms = mutableSetOf<String>()
    var secondPlatformRecord: CreativeBadgeAccountRecord? = null
    // Stops at the account that brings the second distinct platform.
    for (account in progress.accountRecords.sortedBy { it.createdOn }) {
        // Keys are normalized, so accounts with platforms "A", " a " and "B" in date order give
        // keys a, a, b; the set reaches two at the third account, whose date becomes the earned
        // date. Blank platforms never count.
        val key = account.platform.normalizedBadgeKey()
        if (key.isNotEmpty()) seenPlatforms += key
        if (seenPlatforms.size >= 2) {
            secondPlatformRecord = account
            break
        }
    }
    // Stays null when fewer than two distinct platforms exist, and the label then shows 0 or 1.
    val secondPlatform = secondPlatformRecord
    val repeatRecord = progress.projectRecords.repeatBrandAchievementRecord()
    // Counts across all records, so the label can show more than 2 even though unlocking needs
    // only two.
    val brandCounts = progress.projectRecords
        .map { it.brand.normalizedBadgeKey() }
        .filter { it.isNotEmpty() }
        .groupingBy { it }
        .eachCount()
    // Zero when no project has a non-blank brand.
    val maxSameBrand = brandCounts.values.maxOrNull() ?: 0

    return CreativeBadgeSection(
        title = "起步成就",
        badges = listOf(
            CreativeBadgeItem(
                id = "onboarding_profile",
                title = "初次建档",
                unlocked = projectDates.isNotEmpty(),
                earnedOn = projectDates.minOrNull(),
                progressLabel = "已记录 ${projectDates.size} 个项目",
            ),
            CreativeBadgeItem(
                id = "onboarding_payment",
                title = "首次回款",
                unlocked = receipts.isNotEmpty(),
                earnedOn = receipts.firstOrNull()?.date,
                progressLabel = "累计 ${formatBadgeAmount(receipts.sumOf { it.amount })}",
            ),
            CreativeBadgeItem(
                id = "onboarding_repeat",
                title = "合作复购",
                unlocked = repeatRecord != null,
                earnedOn = repeatRecord?.createdOn,
                progressLabel = "同品牌合作 $maxSameBrand / 2 次",
            ),
            CreativeBadgeItem(
                id = "onboarding_multiplatform",
                title = "多平台协作",
                unlocked = secondPlatform != null,
                earnedOn = secondPlatform?.createdOn,
                progressLabel = "当前 ${seenPlatforms.size} / 2 个平台",
            ),
        ),
    )
}

/**
 * Thresholds are 3, 7, 21 and 100 days; the earned date is worked back from the last check-in,
 * taking the current streak to end on it.
 */
private fun checkInBadgeSection(progress: CreativeBadgeProgress): CreativeBadgeSection {
    val consecutiveDays = progress.consecutiveCheckInDays.coerceAtLeast(0)
    return CreativeBadgeSection(
        title = "连续打卡",
        badges = listOf(3, 7, 21, 100).map { threshold ->
            val isEarned = consecutiveDays >= threshold
            // Example: a streak of 10 with the last check-in on the 20th gives the 7-day badge the
            // 17th, the day the streak reached 7. An earned badge gets no date when
            // lastCheckInDate is null.
            CreativeBadgeItem(
                id = "check_in_$threshold",
                title = "连续${threshold}天",
                unlocked = isEarned,
                earnedOn = progress.lastCheckInDate
                    ?.takeIf { isEarned }
                    ?.minusDays((consecutiveDays - threshold).toLong()),
                progressLabel = "当前 $consecutiveDays / $threshold 天",
            )
        },
    )
}

/**
 * Thresholds are counts of project records; a badge is earned on the creation date of the
 * threshold-th record in date order.
 */
private fun projectBadgeSection(progress: CreativeBadgeProgress): CreativeBadgeSection {
    val sortedRecords = progress.projectRecords.sortedBy { it.createdOn }
    // Falls back to projectCreatedDates only when there are no project records.
    val createdDates = sortedRecords
        .map { it.createdOn }
        .ifEmpty { progress.projectCreatedDates.sorted() }
    // Example: with 12 records, the 10-item badge takes the 10th earliest date (index 9), and the
    // 50-item badge stays locked because index 49 is missing.
    return CreativeBadgeSection(
        title = "项目记录",
        badges = listOf(10, 50, 100, 365).map { threshold ->
            val achievedDate = sortedRecords
                .getOrNull(threshold - 1)
                ?.createdOn
                ?: createdDates.getOrNull(threshold - 1)
            CreativeBadgeItem(
                id = "project_$threshold",
                title = "记录${threshold}项",
                unlocked = achievedDate != null,
                earnedOn = achievedDate,
                progressLabel = "当前 ${createdDates.size} / $threshold 项",
            )
        },
    )
}

/**
 * Income thresholds are yuan amounts, and ids use the raw number, such as income_10000.
 */
private fun incomeBadgeSection(progress: CreativeBadgeProgress): CreativeBadgeSection {
    val receipts = progress.incomeRecords
        .filter { it.amount > 0 }
        .sortedBy { it.date }
    // Total of positive receipts only, used for the progress label.
    val totalIncome = receipts.sumOf { it.amount }
    return CreativeBadgeSection(
        title = "收入里程碑",
        badges = listOf(
            10_000L to "累计1万元",
            100_000L to "累计10万元",
            500_000L to "累计50万元",
            1_000_000L to "累计100万元",
        ).map { (threshold, title) ->
            val record = cumulativeAchievementRecord(receipts, threshold.toDouble())
            CreativeBadgeItem(
                id = "income_$threshold",
                title = title,
                unlocked = record != null,
                earnedOn = record?.date,
                progressLabel = "当前 ${formatBadgeAmount(totalIncome)} / ${formatBadgeAmount(threshold.toDouble())}",
            )
        },
    )
}

/**
 * Dates come from project records, or from projectCreatedDates when there are none; order follows
 * the source list.
 */
private fun CreativeBadgeProgress.projectDates(): List<LocalDate> =
    projectRecords.map { it.createdOn }.ifEmpty { projectCreatedDates }

/**
 * Walks records in date order and returns the one at which any normalized brand is seen a second
 * time; brands X, Y, x return the third record. Blank brands are skipped, and null means no brand
 * repeats.
 */
private fun List<CreativeBadgeProjectRecord>.repeatBrandAchievementRecord(): CreativeBadgeProjectRecord? {
    val counts = mutableMapOf<String, Int>()
    sortedBy { it.createdOn }.forEach { record ->
        val brand = record.brand.normalizedBadgeKey()
        if (brand.isEmpty()) return@forEach
        val next = (counts[brand] ?: 0) + 1
        counts[brand] = next
        if (next >= 2) return record
    }
    return null
}

// Returns the record at which the running total first reaches the threshold.
private fun cumulativeAchievementRecord(
    records: List<CreativeBadgeDatedAmount>,
    threshold: Double,
): CreativeBadgeDatedAmount? {
    var cumulative = 0.0
    // Relies on the caller sorting records by date. Example: amounts 4000 then 7000 against 10000
    // return the second record, when the total reaches 11000.
    records.forEach { record ->
        cumulative += record.amount
        if (cumulative >= threshold) return record
    }
    return null
}

/**
 * Trims and lowercases so brand and platform names that differ only in case or outer spaces match.
 */
private fun String.normalizedBadgeKey(): String = trim().lowercase()

/**
 * Blank input, or text that LocalDate.parse rejects, gives null instead of an exception; only ISO
 * yyyy-MM-dd text parses.
 */
private fun String.parseBadgeDate(): LocalDate? =
    trim()
        .takeIf { it.isNotEmpty() }
        ?.let { raw -> runCatching { LocalDate.parse(raw) }.getOrNull() }

/**
 * Below 10000 the amount is truncated to whole yuan, so 9999.9 shows 9999元. From 10000 up it is
 * shown in units of 10000: 30000 gives 3万 and 12345 gives 1.2万.
 */
private fun formatBadgeAmount(amount: Double): String =
    if (amount < 10000) {
        "${amount.toLong()}元"
    } else {
        val wan = amount / 10000
        // The tolerance treats near-whole multiples as whole, so they print without a decimal.
        if (abs(wan - wan.toLong()) < 0.000001) {
            "${wan.toLong()}万"
        } else {
            String.format(Locale.CHINA, "%.1f万", wan)
        }
    }
