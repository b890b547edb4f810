/*
 * Shows a modal alert saying the free record quota is full, with two actions and no state of its
 * own. The system dismiss request and the "我知道了" text button both call onDismiss. The full-width
 * primary button calls onUpgrade. The dialog stays on screen while it is composed, so the caller
 * has to stop showing it from these callbacks.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// 免费额度达到上限时提示用户升级。
@Composable
fun FreeDealLimitDialog(onDismiss: () -> Unit, onUpgrade: () -> Unit) {
    // The count 20 in the body is literal text and is not read from any value, so a quota change
    // needs this wording edited by hand.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onUpgrade,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget),
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SmjAppColors.actionPrimary,
                    contentColor = SmjAppColors.textOnPrimary
                )
            ) { Text("敬请期待") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.padding(end = SmjAppSpacing.space8)) { Text("我知道了") }
        },
        title = { Text("记账额度已达上限") },
        text = {
            Text("免费用户最多保留 20 笔。可以先删除旧记录继续记账；升级订阅功能正在开发中。")
        },
        shape = RoundedCornerShape(SmjAppRadii.hero),
        containerColor = SmjAppColors.backgroundSurface
    )
}
