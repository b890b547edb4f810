package com.belretix.selfmediastats.update

/**
 * 服务端返回的更新元数据
 */
data class ServerUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val changelog: String,
    val force: Boolean = false,
    val minSupportedVersion: Int = 1,
)
