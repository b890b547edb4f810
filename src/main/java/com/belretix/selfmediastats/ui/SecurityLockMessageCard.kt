/*
 * Draws a full-width, rounded, translucent white card with no elevation, and fills it by handing
 * the card's column scope to SecurityLockMessageCardContent, which reads the same lockMessage
 * state.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SecurityLockMessageCard(
    private val lockMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.7f)),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // A fresh content object is built on each recomposition, and because it reads
            // lockMessage during composition, the card redraws whenever that message changes.
            SecurityLockMessageCardContent(lockMessage)(this)
        }
    }
}
