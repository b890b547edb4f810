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
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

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
                Box(
                    modifier = Modifier.size(54.dp).clip(RoundedCornerShape(18.dp)).background(Color(0xFFE5F1FF)),
                    contentAlignment = Alignment.Center
                ) {
                    // No content description because the title text beside it already states the
                    // lock status.
                    Icon(imageVector = SmjAppIcons.lock, contentDescription = null, tint = unifiedAppPrimary)
                }
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(
                        text = when {
                            // Order matters: an enabled lock wins even if the switch is off, and a
                            // checked switch on a lock not yet enabled means setup is pending, so
                            // it shows the set-password prompt.
                            enabled -> "安全锁已开启"
                            switchChecked -> "请设置安全锁密码"
                            else -> "安全锁未开启"
                        },
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // This line depends only on hasPassword, so it can describe a saved password
                    // while the lock is off.
                    Text(
                        text = if (hasPassword) "使用本机数字密码保护商单数据" else "开启后需要设置本机数字密码",
                        color = unifiedTextSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The switch reflects switchChecked, not enabled, so it can show on while the lock
                // is still inactive; onToggle decides what follows.
                Switch(checked = switchChecked, onCheckedChange = onToggle)
            }
            HorizontalDivider(color = unifiedBorder)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Equal weights give each metric half the row width.
                UnifiedCompactMetric("解锁方式", if (hasPassword) "数字密码" else "未设置", Modifier.weight(1f))
                // This value is fixed text and does not follow any of the parameters.
                UnifiedCompactMetric("自动锁定", "离开即锁定", Modifier.weight(1f))
            }
        }
    }
}
