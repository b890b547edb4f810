package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// The export hero card, which lays out a spreadsheet badge, the backup title and a row of summary metrics.
@Composable
private fun UnifiedExportHero(dealCount: Int) {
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
                // Clipping comes before the background, so the fill takes the 18dp rounded
                // corners.
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(Color(0xFFE7F8EF)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("XLS", color = unifiedSuccess, fontWeight = OemFontWeights.bold)
                }
                // Weight 1f gives the titles whatever width remains after the 54dp badge and the
                // 14dp gap, so long text wraps instead of pushing the badge out.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "芝麻商单 · 当前账本备份",
                        fontWeight = OemFontWeights.bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // This file name is a fixed string, not read from any chosen save location.
                    Text(
                        "芝麻商单备份.xlsx",
                        color = unifiedTextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            HorizontalDivider(color = unifiedBorder)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Each metric takes weight 1f, so the three share the row width equally and
                // SpaceBetween leaves no free space to spread. dealCount is shown unchecked, so 0
                // reads "0 个".
                UnifiedCompactMetric("项目数量", "$dealCount 个", Modifier.weight(1f))
                UnifiedCompactMetric("文件格式", "Excel .xlsx", Modifier.weight(1f))
                UnifiedCompactMetric("保存位置", "自行选择", Modifier.weight(1f))
            }
        }
    }
}
