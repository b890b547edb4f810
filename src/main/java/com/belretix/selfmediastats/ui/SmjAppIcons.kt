/*
 * Gives screens one set of icon vectors named by role, each read from ArcoAppIcons, so changing
 * the icon for a role means changing one assignment here. The values are set once, when
 * SmjAppIcons is first accessed. Several roles take an icon whose name differs from the role, so
 * look up the mapping here rather than assuming it.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.vector.ImageVector

object SmjAppIcons {
    val search: ImageVector = ArcoAppIcons.iconSearch
    val visibility: ImageVector = ArcoAppIcons.iconEye
    val visibilityOff: ImageVector = ArcoAppIcons.iconEyeInvisible
    val share: ImageVector = ArcoAppIcons.iconShareAlt
    val add: ImageVector = ArcoAppIcons.iconPlus
    /**
     * The four navigation roles each map to a single arrow: back to left, forward to right, expand
     * to down and collapse to up.
     */
    val back: ImageVector = ArcoAppIcons.iconLeft
    val forward: ImageVector = ArcoAppIcons.iconRight
    val expand: ImageVector = ArcoAppIcons.iconDown
    val collapse: ImageVector = ArcoAppIcons.iconUp
    val more: ImageVector = ArcoAppIcons.iconMore
    val close: ImageVector = ArcoAppIcons.iconClose
    val list: ImageVector = ArcoAppIcons.iconList
    /**
     * Insights shows the dashboard icon.
     */
    val insights: ImageVector = ArcoAppIcons.iconDashboard
    val calendar: ImageVector = ArcoAppIcons.iconCalendar
    val schedule: ImageVector = ArcoAppIcons.iconSchedule
    val file: ImageVector = ArcoAppIcons.iconFile
    val folder: ImageVector = ArcoAppIcons.iconFolder
    val download: ImageVector = ArcoAppIcons.iconDownload
    val upload: ImageVector = ArcoAppIcons.iconUpload
    val sync: ImageVector = ArcoAppIcons.iconSync
    val edit: ImageVector = ArcoAppIcons.iconEdit
    val delete: ImageVector = ArcoAppIcons.iconDelete
    val history: ImageVector = ArcoAppIcons.iconHistory
    val camera: ImageVector = ArcoAppIcons.iconCamera
    /**
     * Stack shows the storage icon.
     */
    val stack: ImageVector = ArcoAppIcons.iconStorage
    val profile: ImageVector = ArcoAppIcons.iconUser
    val invite: ImageVector = ArcoAppIcons.iconUserAdd
    /**
     * Matrix shows the apps icon, and accountLink on the next line shows the branch icon.
     */
    val matrix: ImageVector = ArcoAppIcons.iconApps
    val accountLink: ImageVector = ArcoAppIcons.iconBranch
    val message: ImageVector = ArcoAppIcons.iconMessage
    val notification: ImageVector = ArcoAppIcons.iconNotification
    val settings: ImageVector = ArcoAppIcons.iconSettings
    val lock: ImageVector = ArcoAppIcons.iconLock
    val device: ImageVector = ArcoAppIcons.iconMobile
    val gift: ImageVector = ArcoAppIcons.iconGift
    /**
     * Badge maps to the trophy icon and points to the star icon.
     */
    val badge: ImageVector = ArcoAppIcons.iconTrophy
    val points: ImageVector = ArcoAppIcons.iconStar
    /**
     * Logout shows the power-off icon.
     */
    val logout: ImageVector = ArcoAppIcons.iconPoweroff
    val check: ImageVector = ArcoAppIcons.iconCheck
    val success: ImageVector = ArcoAppIcons.iconCheckCircle
    val warning: ImageVector = ArcoAppIcons.iconExclamationCircle
    val info: ImageVector = ArcoAppIcons.iconInfoCircle
    val help: ImageVector = ArcoAppIcons.iconQuestionCircle
    /**
     * Automatic shows the thunderbolt icon.
     */
    val automatic: ImageVector = ArcoAppIcons.iconThunderbolt
    val music: ImageVector = ArcoAppIcons.iconMusic
    val video: ImageVector = ArcoAppIcons.iconVideoCamera
    val play: ImageVector = ArcoAppIcons.iconPlayCircle
    val public: ImageVector = ArcoAppIcons.iconPublic
    /**
     * Theme shows the skin icon.
     */
    val theme: ImageVector = ArcoAppIcons.iconSkin
    val book: ImageVector = ArcoAppIcons.iconBook
}
