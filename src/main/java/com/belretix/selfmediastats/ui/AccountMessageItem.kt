/*
 * Renders one account message as a full-width text block in caption style. The text sits on a
 * rounded surface background and is sized to fill one lazy list item.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Implements the composable function type that takes a LazyItemScope, so an instance can be passed
 * wherever a lazy-list item content lambda is expected. The message is fixed when the instance is
 * constructed.
 */
internal class AccountMessageItem(private val accountMessage: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The background is applied before the padding, so the rounded surface covers the padded
        // area and the text sits inset inside it.
        Text(
            text = accountMessage,
            modifier = Modifier
                .fillMaxWidth()
                .background(SmjAppColors.backgroundSurface, RoundedCornerShape(SmjAppRadii.card))
                .padding(horizontal = SmjAppSpacing.space16, vertical = SmjAppSpacing.space12),
            color = AccountSettingsMuted,
            style = SmjAppTextStyles.caption,
        )
    }
}
