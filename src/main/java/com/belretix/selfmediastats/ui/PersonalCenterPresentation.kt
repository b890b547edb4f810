package com.belretix.selfmediastats.ui

/**
 * Immutable screen state; only updateValue may be null, so every other field must be supplied,
 * even when loggedIn is false.
 */
data class PersonalCenterPresentation(
    val loggedIn: Boolean,
    val displayName: String,
    val avatarUri: String,
    val accountStatus: String,
    val membershipStatus: String,
    val membershipBadge: String,
    val hasClaimablePoints: Boolean,
    val checkedInToday: Boolean,
    val checkInLabel: String,
    val metrics: List<PersonalCenterMetric>,
    val benefit: PersonalCenterBenefit,
    val quickActions: List<PersonalCenterQuickAction>,
    val creatorDataActions: List<PersonalCenterListAction>,
    val securitySupportActions: List<PersonalCenterListAction>,
    val updateValue: String?
)
