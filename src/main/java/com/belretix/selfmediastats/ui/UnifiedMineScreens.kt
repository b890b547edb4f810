package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.update.ServerUpdateState

// Shared composables for the mine screens: scaffold, section, row and status chip,
// plus the mapping from the server update state to its visual description.

internal val UnifiedPageOrange = Color(0xFFF97316)

/**
 * Passes every argument unchanged to SmjMineScaffold; the section and row wrappers below do the
 * same.
 */
@Composable
internal fun UnifiedMineScaffold(
    title: String,
    padding: PaddingValues,
    onBack: () -> Unit,
    actions: (@Composable () -> Unit)? = null,
    floatingAction: (@Composable () -> Unit)? = null,
    content: LazyListScope.() -> Unit,
) {
    SmjMineScaffold(title, padding, onBack, actions, floatingAction, content)
}

@Composable
internal fun UnifiedMineSection(
    title: String,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    SmjMineSection(title, subtitle, content)
}

@Composable
internal fun UnifiedMineRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    tint: Color = unifiedAppPrimary,
    value: String? = null,
    valueColor: Color = unifiedTextSecondary,
    showDivider: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    SmjMineRow(icon, title, subtitle, tint, value, valueColor, showDivider, onClick, trailing)
}

/**
 * The chip is filled with its own text color at 10% alpha, so the status color also sets the
 * background.
 */
@Composable
internal fun UnifiedStatusChip(label: String, color: Color) {
    Text(
        text = label,
        color = color,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = OemFontWeights.semiBold,
        modifier = Modifier
            .clip(CircleShape)
            .background(color.copy(alpha = 0.10f))
            .padding(horizontal = 11.dp, vertical = 5.dp),
    )
}

/**
 * Everything one update state shows, its chip label, title, message, button text and color, plus a
 * key that tells states apart.
 */
internal data class UpdateVisualState(
    val key: String,
    val title: String,
    val label: String,
    val message: String,
    val button: String,
    val color: Color,
    val busy: Boolean,
)

/**
 * Every ServerUpdateState case needs its own branch here, because this when is an expression with
 * no else. Only Checking and Downloading set busy. The Available and Downloading keys carry the
 * versionCode and the Error key carries the message, so two states of the same case with a
 * different version or message never share a key.
 */
private fun updateVisualState(state: ServerUpdateState): UpdateVisualState = when (state) {
    ServerUpdateState.Idle -> UpdateVisualState(
        key = "idle",
        title = "检查新版本",
        label = "检查",
        message = "更新来源：已配置的内测服务器",
        button = "检查更新",
        color = unifiedAppPrimary,
        busy = false,
    )

    /**
     * Same message and color as Idle; only the title, button text and busy differ.
     */
    ServerUpdateState.Checking -> UpdateVisualState(
        key = "checking",
        title = "正在检查更新",
        label = "检查",
        message = "更新来源：已配置的内测服务器",
        button = "正在检查",
        color = unifiedAppPrimary,
        busy = true,
    )

    ServerUpdateState.UpToDate -> UpdateVisualState(
        key = "up_to_date",
        title = "当前已是最新版本",
        label = "最新",
        message = "更新来源：已配置的内测服务器",
        button = "检查更新",
        color = unifiedSuccess,
        busy = false,
    )

    is ServerUpdateState.Available -> UpdateVisualState(
        key = "available:${state.info.versionCode}",
        title = "发现新版本",
        label = "可更新",
        message = "更新来源：已配置的内测服务器",
        button = "下载并安装",
        color = UnifiedPageOrange,
        busy = false,
    )

    is ServerUpdateState.Downloading -> UpdateVisualState(
        key = "downloading:${state.info.versionCode}",
        title = "正在下载更新",
        label = "下载中",
        message = "正在下载安装包，并校验文件完整性。",
        button = "正在下载",
        color = unifiedAppPrimary,
        busy = true,
    )

    is ServerUpdateState.Error -> UpdateVisualState(
        key = "error:${state.message}",
        title = "检查更新失败",
        label = "失败",
        message = state.message,
        button = "检查更新",
        color = Color(0xFFD92B2B),
        busy = false,
    )
}
