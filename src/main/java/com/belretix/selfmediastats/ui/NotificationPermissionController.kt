/*
 * Pairs the current notification grant state with a request function that takes an onGranted
 * callback.
 */
package com.belretix.selfmediastats.ui

data class NotificationPermissionController(
    val granted: Boolean,
    val requestEnable: (onGranted: () -> Unit) -> Unit
)
