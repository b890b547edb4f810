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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.points.PointsProduct

private val PointsPrimary = Color(0xFF0068D9)
/**
 * Internal rather than private, so other files in this module can use the same text color.
 */
internal val PointsText = Color(0xFF0B162D)
private val PointsSecondary = Color(0xFF61708A)
private val PointsCoral = Color(0xFFE85F55)
private val PointsGold = Color(0xFFEFA93A)

/**
 * Confirmation dialog for redeeming one product. It holds no state: the caller owns the balance
 * and the submitting flag. onConfirm can only fire while the balance covers the cost and no
 * submission is running, so a double tap during a request does nothing.
 */
@Composable
private fun PointsRedeemDialog(
    product: PointsProduct,
    balance: Int,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Clamped so the preview never shows a negative balance: balance 50 and a cost of 80 shows 0,
    // not -30. In that case the confirm button is disabled, because it needs balance >=
    // product.points.
    val balanceAfter = (balance - product.points).coerceAtLeast(0)
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(Color(0xFF0A2D70), RoundedCornerShape(18.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The id "pro_30d" is matched as a literal here and at the note below, so renaming
                // the product id changes both the icon and the note.
                Icon(
                    imageVector = if (product.id == "pro_30d") SmjAppIcons.gift else SmjAppIcons.automatic,
                    contentDescription = null,
                    tint = PointsGold,
                    modifier = Modifier.size(38.dp)
                )
            }
        },
        title = {
            Text("确认兑换本期商品吗?", fontWeight = OemFontWeights.bold)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(product.title, color = PointsText, fontSize = 16.sp, fontWeight = OemFontWeights.bold)
                Text(product.description, color = PointsSecondary, fontSize = 11.sp)
                HorizontalDivider(color = Color(0xFFE5EAF1))
                RedeemDetailRow("当前积分", balance.toString())
                RedeemDetailRow("本次扣除", "-${product.points}", PointsCoral)
                RedeemDetailRow("兑换后积分", balanceAfter.toString(), PointsPrimary)
                // The limit and extension note is shown only for "pro_30d". Other products get
                // just the balance rows.
                if (product.id == "pro_30d") {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFEEF6FF), RoundedCornerShape(12.dp))
                            .padding(11.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Icon(
                            imageVector = SmjAppIcons.schedule,
                            contentDescription = null,
                            tint = PointsPrimary,
                            modifier = Modifier.size(18.dp)
                        )
                        Text(
                            text = "每 30 天限兑 1 次；Pro 用户兑换后顺延到期日",
                            color = Color(0xFF426487),
                            fontSize = 10.sp
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onConfirm,
                enabled = balance >= product.points && !isSubmitting,
                shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = PointsPrimary
                )
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = SmjAppIcons.gift,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(17.dp)
                    )
                    Text(
                        text = "确认兑换 (-${product.points})",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = OemFontWeights.bold
                    )
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancelling goes through the same onDismiss as tapping outside the dialog, so the
                // caller cannot tell the two apart.
                Text("我再想想")
            }
        },
        containerColor = Color.White
    )
}
