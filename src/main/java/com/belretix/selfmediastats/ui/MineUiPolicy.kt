/*
 * Assigns a layout template to each listed Mine sub-screen in a read-only map, and gives the
 * dashboard group the ordinary surface from the layout policy.
 */
package com.belretix.selfmediastats.ui

/**
 * Built with mapOf, so a repeated key would keep only its last entry. A sub-screen left out of the
 * map returns null on lookup rather than a default template. Several sub-screens share one
 * template; for example, Points, Membership and Badges all map to Growth.
 */
internal val mineUiCoverage = mapOf(
    MineSubScreen.Dashboard to MineUiTemplate.Home,
    MineSubScreen.LedgerManagement to MineUiTemplate.NavigationList,
    MineSubScreen.LedgerSettings to MineUiTemplate.Form,
    MineSubScreen.CategoryManagement to MineUiTemplate.NavigationList,
    MineSubScreen.Trash to MineUiTemplate.NavigationList,
    // Account
    MineSubScreen.Account to MineUiTemplate.AccountData,
    MineSubScreen.AccountSettings to MineUiTemplate.Form,
    MineSubScreen.AvatarCrop to MineUiTemplate.Form,
    MineSubScreen.ChangePassword to MineUiTemplate.Form,
    MineSubScreen.RebindPhone to MineUiTemplate.Form,
    MineSubScreen.AccountDeletion to MineUiTemplate.Form,
    MineSubScreen.AccountMatrix to MineUiTemplate.AccountData,
    // Messages
    MineSubScreen.Messages to MineUiTemplate.NavigationList,
    // Growth
    MineSubScreen.Points to MineUiTemplate.Growth,
    MineSubScreen.PointsLedger to MineUiTemplate.Growth,
    MineSubScreen.Membership to MineUiTemplate.Growth,
    MineSubScreen.MembershipBenefits to MineUiTemplate.Growth,
    MineSubScreen.MembershipRedemption to MineUiTemplate.Growth,
    MineSubScreen.Badges to MineUiTemplate.Growth,
    // Settings
    MineSubScreen.Settings to MineUiTemplate.NavigationList,
    MineSubScreen.DeadlineReminder to MineUiTemplate.NavigationList,
    MineSubScreen.CheckInReminder to MineUiTemplate.NavigationList,
    MineSubScreen.Security to MineUiTemplate.NavigationList,
    MineSubScreen.DataManagement to MineUiTemplate.NavigationList,
    MineSubScreen.DataExport to MineUiTemplate.Form,
    MineSubScreen.Feedback to MineUiTemplate.Form,
    MineSubScreen.Help to MineUiTemplate.HelpAndState,
    MineSubScreen.About to MineUiTemplate.HelpAndState,
    MineSubScreen.Update to MineUiTemplate.HelpAndState
)

/**
 * This is the same value as MineUiLayoutPolicy.ordinaryGroup, so changing that field also changes
 * the dashboard group's style.
 */
internal val MineDashboardGroupSpec = MineUiLayoutPolicy.ordinaryGroup
