package com.belretix.selfmediastats.update

/**
 * 服务端更新状态机
 */
sealed interface ServerUpdateState {
    /** 未检查 */
    data object Idle : ServerUpdateState

    /** 正在检查更新 */
    data object Checking : ServerUpdateState

    /** 出错 */
    data class Error(val message: String) : ServerUpdateState

    /** 已是最新版本 */
    data object UpToDate : ServerUpdateState

    /** 有新版本可用 */
    data class Available(val info: ServerUpdateInfo) : ServerUpdateState

    /** 正在下载 */
    data class Downloading(val info: ServerUpdateInfo) : ServerUpdateState
}
