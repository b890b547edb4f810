package com.belretix.selfmediastats.ui

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

@Composable
fun AuthFlowCaptchaImage(
    imageBase64: String,
    enabled: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the string, so decoding reruns only when a new captcha arrives, not on every
    // recomposition.
    val bitmap = remember(imageBase64) {
        // Malformed base64 makes decode throw; runCatching turns that into null so the text
        // fallback shows instead of crashing.
        runCatching {
            // Only the part after the first comma (data URI prefix) holds the base64 payload.
            val bytes = Base64.decode(imageBase64.substringAfter(',', ""), Base64.DEFAULT)
            // Input with no comma gives an empty payload, and data that is not a valid image makes
            // decodeByteArray return null; both end up as a null bitmap.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = AuthFlowLayoutSpec.fieldHeight)
            .semantics(mergeDescendants = true) {
                contentDescription = "刷新图形验证码"
                role = Role.Button
            }
            .clickable(enabled = enabled, role = Role.Button, onClick = onRefresh),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Text(
                text = "点击刷新",
                color = SmjAppColors.textLink,
                style = SmjAppTextStyles.caption,
            )
        }
    }
}

@Composable
fun AuthFlowPrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget),
        enabled = enabled,
        shape = RoundedCornerShape(SmjAppRadii.authControl),
        colors = ButtonDefaults.buttonColors(
            containerColor = SmjAppColors.actionPrimary,
            contentColor = SmjAppColors.textOnPrimary,
            disabledContainerColor = if (active) SmjAppColors.actionPrimary else SmjAppColors.actionDisabled,
            disabledContentColor = if (active) SmjAppColors.textOnPrimary else SmjAppColors.textTertiary,
        ),
    ) { Text(text = text, style = SmjAppTextStyles.label) }
}

@Composable
fun AuthFlowSecondaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = SmjAppSizes.touchTarget),
        enabled = enabled,
        shape = RoundedCornerShape(SmjAppRadii.authControl),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = SmjAppColors.backgroundSurface,
            contentColor = SmjAppColors.textLink,
            disabledContentColor = if (active) SmjAppColors.textLink else SmjAppColors.textTertiary,
        ),
        border = null,
    ) { Text(text = text, style = SmjAppTextStyles.label) }
}
