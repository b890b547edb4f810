/*
 * Three choices for how local guest data and cloud data are reconciled.
 */
package com.belretix.selfmediastats.account

enum class GuestDataMergeChoice {
    UploadLocalToCloud,
    KeepLocalOnly,
    DownloadCloudToLocal,
}
