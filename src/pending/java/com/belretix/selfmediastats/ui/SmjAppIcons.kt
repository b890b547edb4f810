package com.belretix.selfmediastats.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Maps each app-level role onto an Arco vector, so screens name the purpose and one edit here
 * restyles every screen that uses it.
 */
object SmjAppIcons {
    /**
     * Values are read from ArcoAppIcons when this object first initialises, then shared by every
     * caller.
     */
    val Search: ImageVector = ArcoAppIcons.iconSearch
    val Visibility: ImageVector = ArcoAppIcons.iconEye
    val VisibilityOff: ImageVector = ArcoAppIcons.iconEyeInvisible
    val Share: ImageVector = ArcoAppIcons.iconShareAlt
    val Add: ImageVector = ArcoAppIcons.iconPlus
    val Back: ImageVector = ArcoAppIcons.iconLeft
    val Forward: ImageVector = ArcoAppIcons.iconRight
    val Expand: ImageVector = ArcoAppIcons.iconDown
    val Collapse: ImageVector = ArcoAppIcons.iconUp
    val More: ImageVector = ArcoAppIcons.iconMore
    val Close: ImageVector = ArcoAppIcons.iconClose
    val List: ImageVector = ArcoAppIcons.iconList
    /**
     * Several roles use a glyph with a different name, such as dashboard for Insights; the
     * property name is the role.
     */
    val Insights: ImageVector = ArcoAppIcons.iconDashboard
    val Calendar: ImageVector = ArcoAppIcons.iconCalendar
    val Schedule: ImageVector = ArcoAppIcons.iconSchedule
    val File: ImageVector = ArcoAppIcons.iconFile
    val Folder: ImageVector = ArcoAppIcons.iconFolder
    val Download: ImageVector = ArcoAppIcons.iconDownload
    val Upload: ImageVector = ArcoAppIcons.iconUpload
    val Sync: ImageVector = ArcoAppIcons.iconSync
    val Edit: ImageVector = ArcoAppIcons.iconEdit
    val Delete: ImageVector = ArcoAppIcons.iconDelete
    val History: ImageVector = ArcoAppIcons.iconHistory
    val Camera: ImageVector = ArcoAppIcons.iconCamera
    val Stack: ImageVector = ArcoAppIcons.iconStorage
    val Profile: ImageVector = ArcoAppIcons.iconUser
    val Invite: ImageVector = ArcoAppIcons.iconUserAdd
    /**
     * Matrix, AccountLink, Badge, Points and Logout likewise use the apps, branch, trophy, star
     * and poweroff glyphs.
     */
    val Matrix: ImageVector = ArcoAppIcons.iconApps
    val AccountLink: ImageVector = ArcoAppIcons.iconBranch
    val Message: ImageVector = ArcoAppIcons.iconMessage
    val Notification: ImageVector = ArcoAppIcons.iconNotification
    val Settings: ImageVector = ArcoAppIcons.iconSettings
    val Lock: ImageVector = ArcoAppIcons.iconLock
    val Device: ImageVector = ArcoAppIcons.iconMobile
    val Gift: ImageVector = ArcoAppIcons.iconGift
    val Badge: ImageVector = ArcoAppIcons.iconTrophy
    val Points: ImageVector = ArcoAppIcons.iconStar
    val Logout: ImageVector = ArcoAppIcons.iconPoweroff
    val Check: ImageVector = ArcoAppIcons.iconCheck
    val Success: ImageVector = ArcoAppIcons.iconCheckCircle
    val Warning: ImageVector = ArcoAppIcons.iconExclamationCircle
    val Info: ImageVector = ArcoAppIcons.iconInfoCircle
    val Help: ImageVector = ArcoAppIcons.iconQuestionCircle
    val Automatic: ImageVector = ArcoAppIcons.iconThunderbolt
    val Music: ImageVector = ArcoAppIcons.iconMusic
    val Video: ImageVector = ArcoAppIcons.iconVideoCamera
    val Play: ImageVector = ArcoAppIcons.iconPlayCircle
    val Public: ImageVector = ArcoAppIcons.iconPublic
    val Theme: ImageVector = ArcoAppIcons.iconSkin
    val Book: ImageVector = ArcoAppIcons.iconBook
}
