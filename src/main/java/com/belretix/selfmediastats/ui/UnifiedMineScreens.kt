/*
 * Builds the account-area screens in Jetpack Compose: data management, data export, feedback, help
 * and update checking. Each screen is a list of lazy items placed inside a shared scaffold. The
 * Unified scaffold, section and row functions pass their arguments unchanged to their Smj
 * counterparts, so the screens here only choose titles, icons and callbacks. On the update screen,
 * a ServerUpdateState becomes one UpdateVisualState per state change. That value's key and busy
 * flag then decide the hero text, whether the sync icon spins, and which buttons are shown or
 * enabled. Every user action leaves through a callback parameter.
 */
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.update.ServerUpdateState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.Alignment
import androidx.compose.material3.HorizontalDivider
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.graphicsLayer
import com.belretix.selfmediastats.update.ServerUpdateInfo

// Shared composables for the mine screens: scaffold, section, row and status chip,
// plus the mapping from the server update state to its visual description.

internal val UnifiedPageOrange = Color(0xFFF97316)

@Composable
internal fun UnifiedMineScaffold(
    title: String,
    padding: PaddingValues,
    onBack: () -> Unit,
    actions: (@Composable () -> Unit)? = null,
    floatingAction: (@Composable () -> Unit)? = null,
    content: LazyListScope.() -> Unit,
) {
    // Arguments are passed by position, so their order must match SmjMineScaffold's parameter
    // order. The two nullable slots stay null unless a screen supplies them, as the feedback
    // screen does with floatingAction.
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
    // All nine arguments go into SmjMineRow by position. Swapping two parameters of the same type
    // on either side, such as tint and valueColor, would still compile but would show the wrong
    // colors.
    SmjMineRow(icon, title, subtitle, tint, value, valueColor, showDivider, onClick, trailing)
}

@Composable
internal fun UnifiedStatusChip(label: String, color: Color) {
    // Modifier order matters here. The clip comes first so the 10% alpha tint fills a pill shape,
    // and the padding comes after the background so the padding area is tinted too.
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
 * Everything the update screen needs to draw one ServerUpdateState. The screen compares key as
 * text, where "checking" starts the icon spin and disables the check button. busy disables the
 * primary update button.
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
 * Turns each state into fixed text and a color. The when has no else branch, so it must cover
 * every case. Available and Downloading keys include the version code, so versionCode 42 gives
 * "available:42". The Error key includes its message. Two states of the same kind with different
 * data therefore produce unequal values.
 */
private fun updateVisualState(state: ServerUpdateState): UpdateVisualState = when (state) {
    /**
     * Idle and UpToDate share the same message and button text and are both not busy. Their title,
     * label and color differ.
     */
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
     * Checking is one of the two busy states and the only one with key "checking". That key is
     * what starts the sync icon's rotation.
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

// Membership hero card on the mine screen: plan badge, plan text and a status chip.
@Composable
fun UnifiedMembershipHero(
  plan: String,
  note: String
) {
  // A surface card laid out in one row: a crown badge, then the plan and note text, then a status
  // chip at the end.
  Card(
    modifier = Modifier.fillMaxWidth(),
    shape = RoundedCornerShape(SmjAppRadii.card),
    colors = CardDefaults.cardColors(containerColor = SmjAppColors.backgroundSurface),
    elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface)
  ) {
    Row(
      modifier = Modifier.fillMaxWidth().padding(18.dp),
      horizontalArrangement = Arrangement.spacedBy(14.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The 54dp badge is clipped before its background is drawn, so the pale fill follows the
      // 18dp rounded corners.
      Box(
        modifier = Modifier.size(54.dp).clip(RoundedCornerShape(18.dp)).background(Color(0xFFE8F8EF)),
        contentAlignment = Alignment.Center
      ) {
        Text(
          "♛",
          color = unifiedSuccess,
          fontWeight = OemFontWeights.bold,
          style = MaterialTheme.typography.headlineSmall
        )
      }
      // weight(1f) gives this column all the width left in the row, which pushes the status chip
      // to the trailing edge.
      Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(
          plan,
          color = unifiedTextPrimary,
          fontWeight = OemFontWeights.bold,
          style = MaterialTheme.typography.titleMedium
        )
        Text(note, color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
      }
      // The chip label and color are fixed and do not depend on plan or note.
      UnifiedStatusChip("已生效", unifiedSuccess)
    }
  }
}

// Small label above a bold value.
@Composable
internal fun UnifiedCompactMetric(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied to the column, which lets the export hero give each metric
    // an equal weight.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = unifiedTextSecondary)
        Text(value, style = MaterialTheme.typography.bodyLarge, color = unifiedTextPrimary, fontWeight = OemFontWeights.bold)
    }
}

// 数据管理页面 - 模板下载、导入、导出、回收站
@Composable
fun UnifiedDataManagementScreen(
    padding: PaddingValues,
    onBack: () -> Unit,
    onDownloadTemplate: () -> Unit,
    onImport: () -> Unit,
    onExport: () -> Unit,
    onRecycleBin: () -> Unit,
) = UnifiedMineScaffold(
    title = "数据管理",
    padding = padding,
    onBack = onBack,
) {
    // The two sections appear in this order: import and export rows first, then the recycle bin.
    item { UnifiedDataImportExportSection(onDownloadTemplate, onImport, onExport) }
    item { UnifiedDataMaintenanceSection(onRecycleBin) }
}

// 数据导出页面
@Composable
fun UnifiedDataExportScreen(
    padding: PaddingValues,
    recordCount: Int,
    onBack: () -> Unit,
    onExport: () -> Unit,
) = UnifiedMineScaffold(
    title = "数据导出",
    padding = padding,
    onBack = onBack,
) {
    // Four items in display order: the summary card with the record count, what gets exported,
    // where the file goes, and the export button.
    item { UnifiedDataExportHero(recordCount) }
    item { UnifiedDataExportContentSection() }
    item { UnifiedDataExportLocationNote() }
    item { UnifiedDataExportButton(onExport) }
}

// The export hero card, which lays out a spreadsheet badge, the backup title and a row of summary metrics.
@Composable
private fun UnifiedExportHero(dealCount: Int) {
    // The card has a header row with a badge and the backup name, then a divider, then a row of
    // three metrics.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        colors = CardDefaults.cardColors(containerColor = SmjAppColors.backgroundSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(Color(0xFFE7F8EF)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("XLS", color = unifiedSuccess, fontWeight = OemFontWeights.bold)
                }
                // weight(1f) lets the two title lines take the rest of the row beside the 54dp
                // badge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "芝麻商单 · 当前账本备份",
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        "芝麻商单备份.xlsx",
                        color = unifiedTextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            HorizontalDivider(color = unifiedBorder)
            // Each metric has weight 1f, so the three share the row width in equal thirds.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The count is shown as given, with no formatting or clamping; a count of 0
                // displays as "0 个".
                UnifiedCompactMetric("项目数量", "$dealCount 个", Modifier.weight(1f))
                UnifiedCompactMetric("文件格式", "Excel .xlsx", Modifier.weight(1f))
                UnifiedCompactMetric("保存位置", "自行选择", Modifier.weight(1f))
            }
        }
    }
}

@Composable
fun UnifiedFeedbackScreen(
    padding: PaddingValues,
    category: String,
    content: String,
    contact: String,
    isSubmitting: Boolean,
    errorMessage: String?,
    onCategoryChanged: (String) -> Unit,
    onContentChanged: (String) -> Unit,
    onContactChanged: (String) -> Unit,
    onBack: () -> Unit,
    onSubmit: () -> Unit
) {
    // The list is rebuilt on every composition and passed, together with the current category, to
    // the category section.
    val categories = listOf("流程建议", "字段建议", "视觉建议", "问题反馈", "更新建议")
    // The submit button sits in the scaffold's floating slot. It is enabled only when content has
    // non-blank text and no submission is in progress, so "   " keeps it disabled.
    UnifiedMineScaffold(
        title = "意见反馈",
        padding = padding,
        onBack = onBack,
        floatingAction = {
            Button(
                onClick = onSubmit,
                enabled = content.isNotBlank() && !isSubmitting,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = unifiedAppPrimary)
            ) {
                // The label switches to the in-progress text while isSubmitting is true.
                Text(if (isSubmitting) "提交中…" else "提交反馈", fontWeight = OemFontWeights.bold)
            }
        }
    ) {
        item { UnifiedFeedbackHeader() }
        item {
            // isSubmitting is also passed to the category, content and contact items along with
            // their change callbacks.
            UnifiedFeedbackCategorySection(categories, category, isSubmitting, onCategoryChanged)
        }
        item { UnifiedFeedbackContentSection(isSubmitting, content, onContentChanged) }
        // The item is built by constructing UnifiedFeedbackContactItem and calling its invoke()
        // inside a with block.
        item { with(UnifiedFeedbackContactItem(isSubmitting, contact, onContactChanged)) { invoke() } }
        errorMessage?.let { message ->
            item { with(UnifiedFeedbackMessageItem(message)) { invoke() } }
        }
        // The footer is always the last item, after the error item, which is added only when
        // errorMessage is not null.
        item { UnifiedFeedbackFooter() }
    }
}
@Composable
fun UnifiedHelpScreen(padding: PaddingValues, onBack: () -> Unit, onFeedback: () -> Unit) {
    // Each section is a pair: a title, then a list of question and answer pairs.
    val flowItems = "商单流程" to listOf(
        "流程状态如何推进？" to "项目确认、执行、交付、收款、归档会同步到首页待办。",
        "首页会展示哪些项目？" to "首页展示全部未归档项目，不受月份限制；归档后进入历史项目。",
        "发布链接什么时候填写？" to "自媒体项目可在交付时填写一个或多个平台链接，归档后仍可查看。",
        "收款后项目在哪里？" to "足额收款后可归档，详情页仍保留发布链接和每笔收款记录。"
    )
    val moneyItems = "金额与统计" to listOf(
        "实际收入和订单收入有什么区别？" to "订单收入按合作确认日期归属，未填写时使用创建日期；实际收入按实际收款日期归属。",
        "订单收入如何归属月份？" to "订单收入按合作确认日期归属；跨月执行不会改变订单收入月份。",
        "实际收入如何归属月份？" to "实际收入按实际收款日期归属；收款发生在哪个月，就计入哪个月。",
        "返点和平台费如何计算？" to "到手金额由订单金额、返点和平台服务费共同计算。",
        "年度报表与历年总览" to "年度报表展示所选年份的十二个月；历年总览展示各年份累计趋势。",
        "报表默认口径" to "偏好只影响报表趋势、构成和排行；首页固定使用当前执行口径。"
    )
    val dataItems = "数据管理" to listOf(
        "如何使用导入模板？" to "先下载空白模板，按字段填写后再从设置中导入。",
        "导出文件保存在哪里？" to "导出时由 Android 文件选择器决定文件名和保存目录。",
        "误删商单如何恢复？" to "在设置的回收站中恢复，永久删除后无法找回。",
        "归档规则是什么？" to "项目完成收款后可归档，详情、交付信息和收款记录仍会保留。"
    )
    // Sections are displayed in this list's order.
    val sections = listOf(flowItems, moneyItems, dataItems)
    // The first question of the first section starts expanded.
    var expandedQuestion = remember { mutableStateOf(flowItems.second.first().first) }
    UnifiedMineScaffold(
        title = "使用帮助",
        padding = padding,
        onBack = onBack
    ) {
        // Each section becomes one lazy item. The same expandedQuestion holder goes to all three
        // sections, so every section reads and writes one shared expanded question.
        sections.forEach { (sectionTitle, faqItems) ->
            item {
                UnifiedMineSection(sectionTitle) { UnifiedHelpRowsSection(faqItems, expandedQuestion) }
            }
        }
        item {
            // The feedback button comes after all the help sections.
            UnifiedHelpFeedbackButton(onFeedback)
        }
    }
}

@Composable
fun UnifiedUpdateScreen(
    padding: PaddingValues,
    updateState: ServerUpdateState,
    onBack: () -> Unit,
    onCheck: () -> Unit,
    onDownload: (ServerUpdateInfo) -> Unit
) {
    // Only an available update can be downloaded; the hero also shows a download in progress.
    val availableInfo = (updateState as? ServerUpdateState.Available)?.info
    // info is set for both Available and Downloading, while availableInfo is set for Available
    // only. The hero and changelog use info; the download button uses availableInfo.
    val info = availableInfo
        ?: (updateState as? ServerUpdateState.Downloading)?.info
    // The mapping runs again only when updateState is unequal to the previous one.
    val visualState = remember(updateState) { updateVisualState(updateState) }
    val motionPolicy = LocalAppMotionPolicy.current
    // The item builder is cached and rebuilt only when one of these keys changes. If the caller
    // passes new onCheck or onDownload lambdas on every recomposition, it is rebuilt each time.
    val updateItems: LazyListScope.() -> Unit =
        remember(visualState, info, availableInfo, onDownload, onCheck, motionPolicy) {
            {
                item { UnifiedUpdateHero(visualState, info) }
                item { Spacer(Modifier.height(4.dp)) }
                // The changelog section appears only when there is version info and its changelog
                // has non-blank text.
                if (info != null && !info.changelog.isBlank()) {
                    item {
                        UnifiedMineSection("更新内容") {
                            Text(
                                info.changelog,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
                // Action row: the check button always shows, and the update button is added beside
                // it when availableInfo is set.
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The check button is disabled only while the key is "checking". Its icon
                        // spins in that same state.
                        SmjAppSecondaryButton(
                            text = "再次检查",
                            onClick = onCheck,
                            enabled = visualState.key != "checking",
                            leadingIcon = { UpdateSyncIcon(visualState.key == "checking") },
                            modifier = Modifier.weight(1f)
                        )
                        // The primary button shows only while an update is in the Available
                        // state, not during a download. The check button then fills the row alone
                        // through its weight.
                        if (availableInfo != null) SmjAppPrimaryButton(
                            text = "立即更新",
                            onClick = { onDownload(availableInfo) },
                            enabled = !visualState.busy,
                            leadingIcon = { Icon(Icons.Rounded.SystemUpdate, contentDescription = null) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    UnifiedMineScaffold(title = "检查更新", padding = padding, onBack = onBack, content = updateItems)
}

/**
 * A card showing the sync icon, the state title, the version line if there is one, and the state
 * message.
 */
@Composable
private fun UnifiedUpdateHero(state: UpdateVisualState, info: ServerUpdateInfo?) {
    val motionPolicy = LocalAppMotionPolicy.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        colors = CardDefaults.cardColors(containerColor = SmjAppColors.backgroundSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface)
    ) {
        // Size changes, such as the version line appearing, animate only when the motion policy
        // allows transforms. Otherwise the Modifier is left unchanged.
        Column(
            modifier = Modifier
                .padding(20.dp)
                .then(if (motionPolicy.transformsEnabled) Modifier.animateContentSize() else Modifier),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The icon spins only in the checking state.
            UpdateSyncIcon(state.key == "checking")
            Text(state.title, fontWeight = OemFontWeights.bold, style = MaterialTheme.typography.titleMedium)
            // The version line shows only for Available or Downloading, since info is null in
            // every other state.
            info?.let { Text("版本 ${it.versionName}", color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall) }
            Text(state.message, color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * A tinted sync icon that rotates endlessly while checking and motion transforms are enabled, and
 * sits still at 0 degrees otherwise.
 */
@Composable
private fun UpdateSyncIcon(checking: Boolean) {
    val motionPolicy = LocalAppMotionPolicy.current
    // The infinite transition is created only while both conditions hold. When either becomes
    // false the rotation is 0f and the transition is no longer composed.
    val rotation = if (checking && motionPolicy.transformsEnabled) {
        val transition = rememberInfiniteTransition(label = "UpdateCheckingRotation")
        // One full turn takes 700 ms with linear easing. RepeatMode.Restart jumps back to 0 after
        // 360 degrees, which looks the same, so the spin appears continuous.
        val angle by transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(700, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "UpdateCheckingRotationValue"
        )
        angle
    } else {
        0f
    }
    // The rotation is applied in graphicsLayer, so it changes only drawing and not the icon's size
    // or position.
    Icon(
        SmjAppIcons.sync,
        contentDescription = null,
        modifier = Modifier.graphicsLayer { rotationZ = rotation },
        tint = unifiedAppPrimary
    )
}

/**
 * Trims the input. Input of 7 or more characters keeps the first 3 and last 4 with four stars
 * between them, so "12345678901" becomes "123****8901". At exactly 7 characters all of them stay
 * visible, as in "1234567" → "123****4567". Shorter input is returned trimmed and unmasked.
 */
internal fun maskedUnifiedPhone(phone: String): String {
    val trimmed = phone.trim()
    return if (trimmed.length >= 7) trimmed.take(3) + "****" + trimmed.takeLast(4) else trimmed
}

// 导入与导出: template download, import and export rows.
@Composable
private fun UnifiedDataImportExportSection(onDownloadTemplate: () -> Unit, onImport: () -> Unit, onExport: () -> Unit) {
    // One section with three rows, each of which just calls its callback when tapped.
    UnifiedMineSection(title = "导入与导出") {
        UnifiedMineRow(icon = SmjAppIcons.file, title = "模板下载", onClick = onDownloadTemplate)
        UnifiedMineRow(icon = SmjAppIcons.add, title = "数据导入", onClick = onImport)
        UnifiedMineRow(icon = SmjAppIcons.insights, title = "数据导出", onClick = onExport)
    }
}

// 数据维护: the recycle bin row.
@Composable
private fun UnifiedDataMaintenanceSection(onRecycleBin: () -> Unit) {
    UnifiedMineSection(title = "数据维护") {
        UnifiedMineRow(icon = SmjAppIcons.delete, title = "回收站", onClick = onRecycleBin)
    }
}

@Composable
private fun UnifiedDataExportHero(recordCount: Int) {
    // Passes the record count to the shared export hero.
    UnifiedExportHero(dealCount = recordCount)
}

@Composable
private fun UnifiedDataExportContentSection() {
    // A static description of what the export contains.
    UnifiedMineSection(title = "导出内容") {
        Text("当前账本的全部项目与收款记录", color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun UnifiedDataExportButton(onExport: () -> Unit) {
    // A full-width 52dp button that calls onExport directly.
    Button(
        onClick = onExport,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(18.dp),
    ) {
        Text("导出 Excel", fontWeight = OemFontWeights.bold)
    }
}

@Composable
private fun UnifiedDataExportLocationNote() {
    // A static note on where the exported file is saved.
    Text("导出时由系统文件选择器决定文件名和保存目录。", color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun UnifiedFeedbackHeader() {
    Text("告诉我们你遇到的问题或建议", color = unifiedTextSecondary, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun UnifiedFeedbackFooter() {
    Text("提交后我们会尽快处理，联系方式仅用于回复本次反馈。", color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
}

/**
 * The selected label is white and bold, and unselected labels use the secondary text color at
 * normal weight.
 */
@Composable
internal fun UnifiedFeedbackCategoryLabel(selected: Boolean, label: String) {
    Text(
        text = label,
        modifier = Modifier.padding(14.dp, 8.dp),
        color = if (selected) Color.White else unifiedTextSecondary,
        fontWeight = if (selected) OemFontWeights.bold else FontWeight.Normal,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun UnifiedHelpFeedbackButton(onFeedback: () -> Unit) {
    // An outlined, full-width button that opens feedback from the help screen.
    OutlinedButton(onClick = onFeedback, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(18.dp)) {
        Text("没有找到答案？意见反馈")
    }
}

/**
 * A filled 52dp button with an icon, an 8dp gap and bold text. The height is added after the
 * caller's modifier, so a caller's weight is kept while the height is fixed.
 */
@Composable
private fun SmjAppPrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean,
    leadingIcon: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    Button(onClick = onClick, enabled = enabled, modifier = modifier.height(52.dp), shape = RoundedCornerShape(18.dp)) {
        leadingIcon()
        Spacer(Modifier.width(8.dp))
        Text(text, fontWeight = OemFontWeights.bold)
    }
}

/**
 * Matches the primary button's height, shape and icon spacing, but uses an outlined style and
 * regular-weight text.
 */
@Composable
private fun SmjAppSecondaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean,
    leadingIcon: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's weight combined with the fixed 52dp height keeps both buttons in the update row
    // the same size when both are shown.
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = modifier.height(52.dp), shape = RoundedCornerShape(18.dp)) {
        leadingIcon()
        Spacer(Modifier.width(8.dp))
        Text(text)
    }
}
