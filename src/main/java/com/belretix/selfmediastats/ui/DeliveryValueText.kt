/*
 * Renders the delivery value as text in a column; null shows a placeholder, and both null and
 * blank values use the secondary color.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.DeliveryValueText(deliveryValue: String?) {
    Text(
        text = deliveryValue ?: "暂无交付情况",
        color = if (deliveryValue.isNullOrBlank()) SmjAppColors.textSecondary else unifiedTextPrimary,
    )
}
