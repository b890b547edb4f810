/*
 * Renders a static About page: a detail top bar with a back button above a scrollable column
 * showing the brand icon, app name, tagline, a tinted card of two feature lines and a version
 * line. The version text comes from the caller. currentAppVersionLabel can supply it by reading
 * the installed package's version name, cached per context.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belretix.selfmediastats.R

@Composable
fun AboutScreen(
    padding: PaddingValues,
    versionLabel: String,
    onBack: () -> Unit
) {
    // Background is applied before padding, so the app color also fills the inset area that the
    // padding reserves.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(padding)
    ) {
        SmjDetailTopBar(
            title = "关于",
            navigationIcon = {
                UnifiedBackButton(onBack = onBack)
            }
        )
        // weight(1f) gives this column all the height left under the top bar, and verticalScroll
        // lets the content scroll when it is taller than that space.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SmjAppSpacing.space24, vertical = SmjAppSpacing.space24),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.ic_launcher_brand),
                contentDescription = "芝麻商单品牌图标",
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(24.dp))
            )
            Spacer(Modifier.height(SmjAppSpacing.space16))
            Text(
                "芝麻商单",
                color = SmjAppColors.textPrimary,
                fontSize = 26.sp,
                fontWeight = OemFontWeights.bold
            )
            Text(
                "自由职业者商单回款与结算助手",
                modifier = Modifier.padding(top = 8.dp),
                color = SmjAppColors.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // The soft action color with the shared card radius sets these two feature lines apart
            // from the plain text around them.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = SmjAppSpacing.space24),
                color = SmjAppColors.actionPrimarySoft,
                shape = RoundedCornerShape(SmjAppRadii.card)
            ) {
                Column(
                    modifier = Modifier.padding(SmjAppSpacing.space20),
                    verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)
                ) {
                    Text("支持个体、小团队和多账本分摊统计", color = SmjAppColors.actionPrimaryText)
                    Text("微信/支付宝导入只整理成可维护流水", color = SmjAppColors.actionPrimaryText)
                }
            }
            // The label is shown as given, so an empty string from currentAppVersionLabel leaves
            // only the prefix visible.
            Text(
                "当前版本 $versionLabel",
                modifier = Modifier.padding(top = SmjAppSpacing.space24),
                color = SmjAppColors.textTertiary,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * The installed app's version name from the PackageManager, e.g. "1.0.0"; empty when the package
 * cannot be read.
 */
@Composable
internal fun currentAppVersionLabel(): String {
    val context = LocalContext.current
    // Keying remember on the context means the package lookup runs once per context, not on every
    // recomposition.
    return remember(context) {
        runCatching {
            // getPackageInfo can throw when the package name is not found, and runCatching turns
            // that into null. orEmpty then maps that null, or a null versionName, to an empty
            // string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
    }
}
