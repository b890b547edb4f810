/*
 * Supplies the label inside a redeem confirmation button as a RowScope slot.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.belretix.selfmediastats.points.PointsProduct

private class PointsRedeemButtonText(
    private val product: PointsProduct
) {
    @Composable
    fun invoke(receiver: RowScope) {
        // For a product costing 500 points, the label reads 确认兑换 · 500 积分.
        Text(text = "确认兑换 · ${product.points} 积分")
    }
}
