package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.Deal

// Hero card of the project detail screen, with the project name, the counterparty line
// and the two amounts.
@Composable
private fun ProjectDetailHero(project: Deal, counterpartyLabel: String, netAmount: Double) {
    // Surface clips its content to the 24dp shape, which rounds the gradient; its own color stays
    // transparent so only the gradient shows.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent
    ) {
        // The background comes before the padding, so the gradient also fills the 20dp inset.
        Column(
            modifier = Modifier
                .background(
                    Brush.linearGradient(
                        listOf(Color(0xFF1475E8), Color(0xFF65A7FF))
                    )
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            // A null or blank product falls back to the placeholder title.
            Text(project.product?.takeIf { it.isNotBlank() } ?: "未命名项目", color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = OemFontWeights.black)
            // A null brand prints as empty, so the line still ends with the separator.
            Text("$counterpartyLabel · ${project.brand ?: ""}", color = Color.White.copy(alpha = 0.78f))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Column { Text("合作金额", color = Color.White.copy(alpha = 0.72f)); Text(projectMoney(project.amount), color = Color.White, fontWeight = OemFontWeights.bold) }
                // The net-amount column aligns to the end, mirroring the left column across the
                // SpaceBetween row.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) { Text("到手金额", color = Color.White.copy(alpha = 0.72f)); Text(projectMoney(netAmount), color = Color.White, fontWeight = OemFontWeights.bold) }
            }
        }
    }
}
