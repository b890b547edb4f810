/*
 * Holds display texts for sync status and whether retry is shown.
 */
package com.belretix.selfmediastats.ui

data class AccountSyncStatusPresentation(
    val title: String,
    val subtitle: String,
    val value: String,
    val showRetryAction: Boolean,
)
