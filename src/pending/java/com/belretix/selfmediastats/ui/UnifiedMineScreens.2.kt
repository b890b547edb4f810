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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Membership hero card on the mine screen: plan badge, plan text and a status chip.
@Composable
fun UnifiedMembershipHero(
  plan: String,
  note: String
) {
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
      // Clip comes before background, so the 54dp badge fill is drawn with the 18dp rounded
      // corners.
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
      // weight(1f) gives the text column all width left after the 54dp badge and the chip, so long
      // plan or note text wraps here and the chip stays pinned to the right edge.
      Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(
          plan,
          color = unifiedTextPrimary,
          fontWeight = OemFontWeights.bold,
          style = MaterialTheme.typography.titleMedium
        )
        Text(note, color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
      }
      // The chip always reads "已生效" in unifiedSuccess; neither plan nor note changes it.
      UnifiedStatusChip("已生效", unifiedSuccess)
    }
  }
}
