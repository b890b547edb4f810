/*
 * Works out which creative badges have newly unlocked and keeps a queue of them to show one at a
 * time. advanceCreativeBadgeAcquisitions compares the current presentation with the ids unlocked
 * last time. The check-in path builds one acquisition straight from a check-in result. Both give
 * acquisitions indexed by position in the flattened badge list. The enqueue function merges them
 * without repeating ids, and the dismiss function pops the front. Helpers also build the storage
 * scope key, pick the points summary to show, and check that the ledger snapshot is ready before
 * badges are tracked.
 */
@file:JvmName("CreativeBadgeAcquisitionKt")

package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.points.PointsActionResult
import com.belretix.selfmediastats.points.PointsCenterUiState
import com.belretix.selfmediastats.points.PointsLedgerItem
import com.belretix.selfmediastats.points.PointsSummary
import java.time.LocalDate

/**
 * Without transforms both scales are 1, so the badge appears at full size with no pop; with
 * transforms it grows from 0.78 past 1.06.
 */
internal fun creativeBadgeAcquisitionMotionSpec(motion: AppMotionPolicy): CreativeBadgeAcquisitionMotionSpec =
    CreativeBadgeAcquisitionMotionSpec(
        initialScale = if (motion.transformsEnabled) 0.78f else 1f,
        overshootScale = if (motion.transformsEnabled) 1.06f else 1f,
        enterMillis = motion.enterMillis,
        transformsEnabled = motion.transformsEnabled,
    )

internal fun creativeBadgeStorageScope(
    userId: String?,
    ledgerId: String,
): CreativeBadgeStorageScope {
    // Any '|' becomes '_' in both ids, and a null or blank user maps to "local", so (null, "x|y")
    // gives key "local:x_y".
    val normalizedLedgerId = ledgerId.replace('|', '_')
    val normalizedUserId = userId?.takeIf { it.isNotBlank() }?.replace('|', '_')
    // Only the fallback "local" scope, used for a null or blank user, includes legacy entries.
    return CreativeBadgeStorageScope(
        key = "${normalizedUserId ?: "local"}:$normalizedLedgerId",
        includeLegacyEntries = normalizedUserId == null,
    )
}

internal fun advanceCreativeBadgeAcquisitions(
    previousUnlockedIds: Set<String>?,
    presentation: CreativeBadgePresentation,
): CreativeBadgeAcquisitionUpdate {
    // The index counts across all sections in order, locked badges included, so each spriteIndex
    // is the badge's position in the flattened list.
    val acquisitions = presentation.sections
        .flatMap { it.badges }
        .mapIndexedNotNull { index, badge ->
            if (badge.unlocked) CreativeBadgeAcquisition(badge = badge, spriteIndex = index) else null
        }
    // All currently unlocked ids are returned so the caller can pass them back as
    // previousUnlockedIds next time; unlocked badges with no earnedOn date are left out of the
    // dates to persist.
    return CreativeBadgeAcquisitionUpdate(
        unlockedIds = acquisitions.mapTo(linkedSetOf()) { it.badge.id },
        earnedDatesToPersist = acquisitions.mapNotNull { acquisition ->
            acquisition.badge.earnedOn?.let { acquisition.badge.id to it }
        }.toMap(),
        acquisitions = when (previousUnlockedIds) {
            // A null previous set means there is no baseline yet, so nothing is announced; an
            // empty set would announce every unlocked badge.
            null -> emptyList()
            else -> acquisitions.filterNot { acquisition -> acquisition.badge.id in previousUnlockedIds }
        },
    )
}

/**
 * Maps streak lengths 3, 7, 21 and 100 to ids such as "check_in_7"; any other streak length earns
 * no badge.
 */
private val CHECK_IN_BADGE_THRESHOLDS = listOf(3, 7, 21, 100).associateWith { "check_in_$it" }

internal fun creativeBadgeAcquisitionForCheckInResult(
    result: PointsActionResult,
    presentation: CreativeBadgePresentation,
    alreadyEarnedIds: Set<String>,
    fallbackDate: LocalDate,
): CreativeBadgeAcquisition? {
    // Only an exact threshold hit counts: a duplicate check-in, a missing streak, a streak such as
    // 8, or a badge already earned returns null.
    if (result.status == "duplicate") return null
    val consecutiveDays = result.consecutiveDays ?: return null
    val badgeId = CHECK_IN_BADGE_THRESHOLDS[consecutiveDays] ?: return null
    if (badgeId in alreadyEarnedIds) return null
    // An absent or unparseable result date falls back to fallbackDate instead of failing.
    val earnedDate = result.date?.let { date -> runCatching { LocalDate.parse(date) }.getOrNull() } ?: fallbackDate
    // Returns null when no badge, or more than one badge, carries the id; the match is copied as
    // unlocked and the presentation itself is left unchanged.
    return presentation.sections
        .flatMap { it.badges }
        .mapIndexedNotNull { index, badge ->
            if (badge.id != badgeId) {
                null
            } else {
                // A streak of 7 gives the progress label "当前 7 / 7 天".
                CreativeBadgeAcquisition(
                    badge = badge.copy(
                        unlocked = true,
                        earnedOn = earnedDate,
                        progressLabel = "当前 $consecutiveDays / $consecutiveDays 天",
                    ),
                    spriteIndex = index,
                )
            }
        }
        .singleOrNull()
}

internal fun enqueueCreativeBadgeAcquisitions(
    current: List<CreativeBadgeAcquisition>,
    incoming: List<CreativeBadgeAcquisition>,
): List<CreativeBadgeAcquisition> {
    // Queued ids are seeded first, so incoming items whose id is already queued, or repeats an
    // earlier incoming id, are dropped and order is kept.
    val knownIds = current.mapTo(linkedSetOf()) { it.badge.id }
    return buildList {
        addAll(current)
        incoming.forEach { acquisition ->
            if (knownIds.add(acquisition.badge.id)) add(acquisition)
        }
    }
}

/**
 * The head of the queue is the one being shown; an empty queue stays empty.
 */
internal fun dismissCreativeBadgeAcquisition(
    queue: List<CreativeBadgeAcquisition>,
): List<CreativeBadgeAcquisition> = queue.drop(1)

internal fun resolveAccountPointsSummary(
    localFallback: PointsSummary,
    cachedLedger: List<PointsLedgerItem>,
    pointsCenter: PointsCenterUiState,
): PointsSummary =
    when {
        // Loaded points-center data wins; otherwise a non-empty cached ledger replaces only the
        // ledger of the local fallback.
        pointsCenter.hasLoaded -> pointsCenter.summary
        cachedLedger.isNotEmpty() -> localFallback.copy(ledger = cachedLedger)
        else -> localFallback
    }

/**
 * A missing date or streak keeps the current value; today's points always come from the result's pointsAwarded.
 */
internal fun pointsSummaryAfterSuccessfulCheckIn(
    current: PointsSummary,
    result: PointsActionResult,
): PointsSummary =
    current.copy(
        checkIn = current.checkIn.copy(
            date = result.date ?: current.checkIn.date,
            consecutiveDays = result.consecutiveDays ?: current.checkIn.consecutiveDays,
            checkedInToday = true,
            todayPoints = result.pointsAwarded,
        ),
    )

internal fun badgePresentationForAcquisitionTracking(
    presentation: CreativeBadgePresentation,
    accountPointsReady: Boolean,
): CreativeBadgePresentation =
    if (accountPointsReady) {
        presentation
    } else {
        // Until account points are ready, check-in badges are shown as locked; other badges stay intact.
        presentation.copy(
            sections = presentation.sections.map { section ->
                section.copy(
                    badges = section.badges.map { badge ->
                        if (badge.id.startsWith("check_in_")) {
                            badge.copy(unlocked = false, earnedOn = null)
                        } else {
                            badge
                        }
                    },
                )
            },
        )
    }

internal fun isCreativeBadgeSnapshotReady(
    state: SelfMediaUiState,
    expectedBadgeScopeKey: String? = null,
): Boolean {
    // With no current ledger id the snapshot is never ready; otherwise it also needs loading to be
    // finished, the business ledger to match, and, if given, the badge scope key to match.
    val currentLedgerId = state.ledgerSession.currentLedgerId ?: return false
    return !state.ledgerSession.isLoading &&
        ledgerPresentationIsReady(currentLedgerId, state.business.ledgerId) &&
        (
            expectedBadgeScopeKey == null ||
                state.badgeEarnedDateScopeKey == expectedBadgeScopeKey
        )
}
