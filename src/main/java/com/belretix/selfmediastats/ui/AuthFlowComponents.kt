package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.R

internal const val AUTH_AGREEMENT_REQUIRED_MESSAGE = "请先阅读并同意用户协议和隐私政策"

internal const val AUTH_FLOW_SMS_CODE_LENGTH = 6

@Composable
internal fun AuthFlowBrandHeader(
    modifier: Modifier = Modifier,
    iconSize: Dp = 64.dp,
    style: androidx.compose.ui.text.TextStyle = SmjAppTextStyles.cardTitle,
    minHeight: Dp = AuthFlowLayoutSpec.BrandHeader,
) {
    // heightIn lets the header grow beyond minHeight. Centered spacing keeps the icon and name
    // grouped in the middle of any extra height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .testTag("auth_flow_brand_header"),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Corner radius scales with the icon so the rounding looks the same at any size: the
        // default 64.dp gives about 14.2.dp.
        Image(
            painter = painterResource(R.drawable.ic_launcher_brand),
            contentDescription = "芝麻商单 APP 图标",
            modifier = Modifier
                .size(iconSize)
                .clip(RoundedCornerShape(iconSize / 4.5f))
                .testTag("default_login_brand_mark"),
            contentScale = ContentScale.FillBounds,
        )
        Text(
            text = "芝麻商单",
            color = SmjAppColors.textPrimary,
            style = style,
        )
    }
}

@Composable
internal fun AuthFlowDetailTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(SmjAppSizes.topBar)
            .testTag("AuthFlowDetailTopBar"),
    ) {
        // Horizontal padding equal to the rail width on both sides keeps a long title off the back
        // button, and maxLines = 1 stops it from growing the fixed-height bar.
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AuthFlowLayoutSpec.TopBarRail)
                .align(Alignment.Center),
            color = SmjAppColors.textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = SmjAppTextStyles.detailTitle,
        )
        // Declared after the title, so the back button draws above it. Its width must match the
        // title padding and the right rail.
        Box(
            modifier = Modifier
                .width(AuthFlowLayoutSpec.TopBarRail)
                .height(SmjAppSizes.topBar)
                .align(Alignment.CenterStart),
            contentAlignment = Alignment.Center,
        ) {
            UnifiedBackButton(onBack = onBack)
        }
        // Empty rail on the right keeps the title centered opposite the back button.
        Box(
            modifier = Modifier
                .width(AuthFlowLayoutSpec.TopBarRail)
                .height(SmjAppSizes.topBar)
                .align(Alignment.CenterEnd),
        )
    }
}
