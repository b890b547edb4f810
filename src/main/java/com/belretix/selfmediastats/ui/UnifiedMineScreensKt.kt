/*
 * Two stateless composable hero cards for an account screen: one for cloud sync status and one for
 * the security lock. Both use the same card shell, a header row, a divider and a footer. The
 * header row holds a 54dp icon tile, a weighted text column and a trailing chip or switch. Every
 * value comes from parameters, so the caller recomputes and recomposes them. The only event going
 * out is onToggle, so the caller owns the switch state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.account.UserSession
import androidx.compose.material3.Switch

// Cloud sync hero card that summarises the sync state for the signed-in or local-only user.
@Composable
fun UnifiedCloudSyncHero(session: UserSession?, cloudConfigured: Boolean, message: String?) {
    // The card shape, surface color and elevation match the security lock card, so the two cards
    // line up when stacked.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        colors = CardDefaults.cardColors(containerColor = SmjAppColors.backgroundSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface)
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Box(
                    Modifier
                        .size(54.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(Color(0xFFE5F1FF)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The tint depends only on whether a session exists, not on cloudConfigured,
                    // so a signed-in user sees the primary color even when the chip reports no
                    // configuration.
                    Icon(
                        imageVector = SmjAppIcons.sync,
                        contentDescription = null,
                        tint = if (session != null) unifiedAppPrimary else Color(0xFF8795A8),
                    )
                }
                // weight(1f) gives this column all leftover width, which pins the status chip to
                // the row's right edge however long the texts are.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(
                        if (session != null) "云端同步已开启" else "当前为本地台账",
                        color = unifiedTextPrimary,
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // A present phone is shown through maskedUnifiedPhone. When the session is
                    // null, or it has no phone, the login hint is shown instead.
                    Text(
                        session?.phone?.let { maskedUnifiedPhone(it) } ?: "登录后可在多设备同步商单",
                        color = unifiedTextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The branches are checked in order, so a missing cloud configuration wins over
                // login state. For example, cloudConfigured=false with a live session still gets
                // the first label. The color below uses the same order, so label and color always
                // agree.
                UnifiedStatusChip(
                    label = when {
                        !cloudConfigured -> "未配置"
                        session == null -> "未登录"
                        else -> "同步正常"
                    },
                    color = when {
                        !cloudConfigured -> Color(0xFFD92B2B)
                        session == null -> UnifiedPageOrange
                        else -> unifiedSuccess
                    },
                )
            }
            HorizontalDivider(color = unifiedBorder)
            // A non-null message replaces both default texts. The color still follows only the
            // session, so a message shown while signed out is orange.
            Text(
                message ?: if (session != null) "新增或修改商单后会自动加入同步队列。" else "未登录时，数据仅保存在当前设备。",
                color = if (session == null) UnifiedPageOrange else unifiedTextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// Security lock hero card: lock icon, status text, enable switch and a compact metrics row.
@Composable
fun UnifiedSecurityLockHero(
    enabled: Boolean,
    switchChecked: Boolean,
    hasPassword: Boolean,
    onToggle: (Boolean) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        colors = CardDefaults.cardColors(containerColor = SmjAppColors.backgroundSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface)
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Same icon tile as the sync card, but the lock icon is always tinted primary,
                // whatever the lock state.
                Box(
                    modifier = Modifier.size(54.dp).clip(RoundedCornerShape(18.dp)).background(Color(0xFFE5F1FF)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(imageVector = SmjAppIcons.lock, contentDescription = null, tint = unifiedAppPrimary)
                }
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // enabled takes precedence. switchChecked=true with enabled=false means the
                    // switch is on but the lock is not active yet, so the second text asks for a
                    // password.
                    Text(
                        text = when {
                            enabled -> "安全锁已开启"
                            switchChecked -> "请设置安全锁密码"
                            else -> "安全锁未开启"
                        },
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The subtitle follows only hasPassword, independent of enabled and
                    // switchChecked.
                    Text(
                        text = if (hasPassword) "使用本机数字密码保护商单数据" else "开启后需要设置本机数字密码",
                        color = unifiedTextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The Switch holds no state of its own. It shows switchChecked and hands the
                // requested value to onToggle. If the caller does not update switchChecked, the
                // switch stays where it was.
                Switch(checked = switchChecked, onCheckedChange = onToggle)
            }
            HorizontalDivider(color = unifiedBorder)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Each metric takes weight(1f), so the two split the row evenly. The second
                // metric's value is fixed and does not react to any parameter.
                UnifiedCompactMetric("解锁方式", if (hasPassword) "数字密码" else "未设置", Modifier.weight(1f))
                UnifiedCompactMetric("自动锁定", "离开即锁定", Modifier.weight(1f))
            }
        }
    }
}
