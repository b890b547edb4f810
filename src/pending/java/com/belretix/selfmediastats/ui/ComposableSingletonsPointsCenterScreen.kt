/*
 * Collects reusable Compose content lambdas for a points center screen: RowScope labels, padded
 * body texts, an icon slot, a micro-style warning-colored text and a full-screen background host.
 * Each is built once as a val in an object. The first nine hold no state, so only their parameters
 * differ. lambda10 alone keeps state: it shows a cropped background image, and a LaunchedEffect
 * keyed on the painter then reveals a centered caption. The caption appears right away when the
 * painter reports an intrinsic size, or after a 300 ms delay when it does not.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.R
import kotlinx.coroutines.delay

object `ComposableSingletons$PointsCenterScreenKt` {

/**
 * lambda1 and lambda2 differ only in their escaped text. Both use medium weight with the label
 * style and set no color, so the slot's content color applies.
 */
internal val lambda1: @Composable RowScope.() -> Unit = 
            {
                Text(
                    "\u0031\u0030\u002d\u0032\u0030 \u4e0a\u4eba",
                    fontWeight = OemFontWeights.medium,
                    style = SmjAppTextStyles.label,
                )
            }

internal val lambda2: @Composable RowScope.() -> Unit = 
            {
                Text(
                    "\u0032\u0031\u002d\u0035\u0030 \u4e0a\u4eba",
                    fontWeight = OemFontWeights.medium,
                    style = SmjAppTextStyles.label,
                )
            }

/**
 * Primary-colored body text padded with the space16 and space12 tokens, the same styling lambda4
 * uses.
 */
internal val lambda3: @Composable () -> Unit = 
            {
                Text(
                    "\u6703\u54e1\u7d1a\u7a4d\u5206\u52a0\u7126\uff1a\u6df1\u5ea6\u5c0e\u5165\u548c\u591a\u6e90\u8cc7\u6599\u5c0d\u7167\uff0c\u8ffd\u52a0\u5c0d\u5e33\u6458\u8981\u8207\u4f7f\u7528\u63d0\u9192\u3002\u514d\u8cbb\u7248\u4ecd\u53ef\u5748\u6301\u4f7f\u7528\uff0c\u4e26\u7d2f\u7a4d\u6578\u64da\uff08\u4e0a\u9650 30 \u4ea4\uff09\u3002",
                    modifier = Modifier.padding(
                        horizontal = SmjAppSpacing.space16,
                        vertical = SmjAppSpacing.space12,
                    ),
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.body,
                )
            }

internal val lambda4: @Composable () -> Unit = 
            {
                Text(
                    "\u7acb\u5373\u5347\u7d1a\u6703\u54e1\u66f4\u9032\u968e",
                    modifier = Modifier.padding(
                        horizontal = SmjAppSpacing.space16,
                        vertical = SmjAppSpacing.space12,
                    ),
                    color = SmjAppColors.textPrimary,
                    style = SmjAppTextStyles.body,
                )
            }

/**
 * A bare Text with no style or color, so it takes the ambient text style and content color of
 * whatever slot hosts it.
 */
internal val lambda5: @Composable () -> Unit = 
            {
                Text("\u653e\u68c4")
            }

/**
 * The icon is sized by the space16 token and, by Icon's default, tinted with the current content
 * color. The escaped contentDescription is what accessibility services announce.
 */
internal val lambda6: @Composable RowScope.() -> Unit = 
                                            {
                                                Icon(
                                                    painter = painterResource(R.drawable.clapperboard),
                                                    contentDescription =
                                                        "\u89c2\u770b\u5e7f\u544a\u5956\u52b1\u7a4d\u5206",
                                                    modifier = Modifier.size(SmjAppSpacing.space16),
                                                )
                                            }

/**
 * Padding mixes the space8 token horizontally with a fixed 3 dp vertically, around micro-style
 * text in the warning state color.
 */
internal val lambda7: @Composable () -> Unit = 
                                        {
                                            Text(
                                                "\u6700\u503c\u5f97\u5151\u6362",
                                                modifier = Modifier.padding(
                                                    horizontal = SmjAppSpacing.space8,
                                                    vertical = 3.dp,
                                                ),
                                                color = SmjAppColors.stateWarning,
                                                fontWeight = OemFontWeights.medium,
                                                style = SmjAppTextStyles.micro,
                                            )
                                        }

internal val lambda8: @Composable RowScope.() -> Unit = 
                                            {
                                                Text(
                                                    "\u5151\u6362",
                                                    fontWeight = OemFontWeights.medium,
                                                    style = SmjAppTextStyles.label,
                                                )
                                            }

/**
 * The escaped text contains one \n, so it already fills two lines. maxLines = 2 with Ellipsis
 * truncates anything more, such as a long first line wrapping on a narrow row.
 */
internal val lambda9: @Composable RowScope.() -> Unit = 
                        {
                            Text(
                                "Pro \u603b\u89c8\uff1a\u4e13\u6ce8\u6570\u636e\u9a71\u52a8\u7684\u5267\u60c5\u89c4\u5212\u3002\nPro \u63d0\u6848\uff1a\u8ffd\u52a0\u5173\u952e\u9636\u6bb5\u63d0\u9192\u4e0e\u8282\u594f\u5018\u7387\u3002",
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                style = SmjAppTextStyles.body,
                            )
                        }

/**
 * Fills the screen inside SystemBarsFollowContentHost and stacks a cropped background image under
 * an optional centered caption.
 */
internal val lambda10: @Composable () -> Unit = 
            {
                SystemBarsFollowContentHost(modifier = Modifier.fillMaxSize()) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // The painter is the LaunchedEffect key, so a different painter restarts
                        // the effect below.
                        val painter = painterResource(R.drawable.bg_shili)
                        // remember keeps the flag across recompositions. It starts false, so the
                        // caption is hidden on the first frame.
                        var showPlaceholderText by remember { mutableStateOf(false) }

                        LaunchedEffect(painter) {
                            // Reset first so that a restart for a new painter hides the old
                            // caption until the size check completes.
                            showPlaceholderText = false
                            // intrinsicSize is Unspecified when the painter has no inherent
                            // dimensions; then the caption waits 300 ms. Both branches end with
                            // the flag true, so the caption shows unless leaving composition
                            // cancels the effect during the delay.
                            if (painter.intrinsicSize.isUnspecified) {
                                delay(300)
                                showPlaceholderText = true
                            } else {
                                showPlaceholderText = true
                            }
                        }

                        // ContentScale.Crop keeps the aspect ratio, scales the image to cover the
                        // whole box and clips the overflow.
                        Image(
                            painter = painter,
                            contentDescription = "Background shili 贴图",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // Placed after the Image in the Box, so the caption draws on top of it.
                        if (showPlaceholderText) {
                            // background comes before padding, so the 45% black backdrop also
                            // covers the padded area around the white text. align centers the
                            // whole block in the Box.
                            Text(
                                text = "Background shili 贴图",
                                color = Color.White,
                                style = SmjAppTextStyles.body,
                                modifier =
                                    Modifier
                                        .align(Alignment.Center)
                                        .background(Color.Black.copy(alpha = 0.45f))
                                        .padding(horizontal = SmjAppSpacing.space12, vertical = SmjAppSpacing.space8),
                            )
                        }
                    }
                }
            }
}
