package com.belretix.selfmediastats.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.points.PointsProduct

private val PointsPrimary = Color(0xFF0068D9)

/**
 * A fixed-height product tile for the points shop. Taking modifier without a default makes each
 * caller set the tile's width.
 */
@Composable
private fun PointsProductCard(
    product: PointsProduct,
    modifier: Modifier,
    onClick: () -> Unit
) {
    val colors = SmjAppColors
    Card(
        modifier = modifier
            .height(150.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(SmjAppRadii.card),
        colors = CardDefaults.cardColors(containerColor = colors.actionPrimary),
        elevation = CardDefaults.cardElevation(defaultElevation = SmjAppElevations.contentSurface)
    ) {
        // The column repeats the card's 150dp height so that the weighted Spacer below has a
        // bounded height to fill.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .padding(
                    horizontal = SmjAppSpacing.space20,
                    vertical = SmjAppSpacing.space12
                ),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                shape = RoundedCornerShape(SmjAppRadii.full),
                color = colors.stateWarningSoft
            ) {
                Text(
                    modifier = Modifier.padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space4),
                    text = "积分兑换",
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textOnWarning,
                    fontWeight = OemFontWeights.semiBold
                )
            }
            // Title and description are each limited to one ellipsized line so that long text
            // cannot overflow the fixed-height card.
            Text(
                text = product.title,
                style = SmjAppTextStyles.detailTitle,
                color = colors.textOnPrimary,
                fontWeight = OemFontWeights.semiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = product.description,
                style = SmjAppTextStyles.micro,
                color = colors.textOnPrimary.copy(alpha = 0.82f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The weight takes up whatever height the fixed 150dp column has left over, which pins
            // the points row to the bottom of the card however short the text above is.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The points value is inserted without formatting, so 500 shows as "500 积分".
                Text(
                    text = "${product.points} 积分",
                    style = SmjAppTextStyles.label,
                    color = colors.textOnPrimary,
                    fontWeight = OemFontWeights.medium
                )
                // The button calls the same onClick as the whole card, so tapping the button or
                // anywhere on the card does the same thing.
                Button(
                    modifier = Modifier
                        .width(88.dp)
                        .height(40.dp),
                    onClick = onClick,
                    shape = RoundedCornerShape(SmjAppRadii.full),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.backgroundSurface,
                        contentColor = colors.actionPrimary
                    ),
                    contentPadding = PaddingValues(horizontal = SmjAppSpacing.space12)
                ) {
                    Text("兑换")
                }
            }
        }
    }
}

/**
 * isError switches both the background and the text colour together. The non-error text uses
 * PointsPrimary.
 */
@Composable
fun PointsMessage(message: String, isError: Boolean, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (isError) Color(0xFFFFEEEE) else Color(0xFFEAF4FF)
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
            color = if (isError) Color(0xFFB42318) else PointsPrimary,
            fontSize = 11.sp
        )
    }
}
