/*
 * Immutable snapshot of the Mine screen's account identity, platform messages, points check-in
 * progress, report amount preference and earned badge dates; list and map fields default to empty.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.accountcloud.PlatformAnnouncementMessage
import com.belretix.selfmediastats.data.ReportAmountPreference
import com.belretix.selfmediastats.points.PointsSummary
import java.time.LocalDate

internal data class MinePreferenceState(
    val accountDisplayName: String,
    val accountAvatarUri: String,
    val platformMessages: List<PlatformAnnouncementMessage> = emptyList(),
    val platformMessagesUiState: PlatformMessagesUiState = PlatformMessagesUiState(),
    val pointsLastCheckInDate: String,
    val pointsCheckInCount: Int,
    val reportAmountPreference: ReportAmountPreference,
    val pointsSummary: PointsSummary = PointsSummary(),
    val badgeEarnedDates: Map<String, LocalDate> = emptyMap(),
    val badgeEarnedDateScopeKey: String? = null,
)
