/*
 * Lists each sub-screen reachable from the Mine area; the login helpers use these values as
 * targets and pending destinations, and MembershipRedemption can stay pending across session loss.
 */
package com.belretix.selfmediastats.ui

enum class MineSubScreen {
    Dashboard,
    LedgerManagement,
    LedgerSettings,
    CategoryManagement,
    Trash,
    Account,
    AccountSettings,
    AvatarCrop,
    ChangePassword,
    RebindPhone,
    AccountDeletion,
    AccountMatrix,
    Messages,
    Points,
    PointsLedger,
    Membership,
    MembershipBenefits,
    MembershipRedemption,
    Badges,
    Settings,
    DeadlineReminder,
    CheckInReminder,
    Security,
    DataManagement,
    DataExport,
    Feedback,
    Help,
    About,
    Update,
}
