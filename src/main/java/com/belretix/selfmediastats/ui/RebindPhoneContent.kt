/*
 * Renders the two-step phone rebinding form: first the current password and new number, then the
 * SMS code. The caller supplies the step, busy flag, enable flags and retry countdown, and owns
 * what the callbacks do. Each keystroke writes a trimmed copy into retainedState, and the caller
 * reads it back through the currentPassword, newPhone and code parameters. Both steps call
 * onRequestCode with the same password and number, so a resend in step two uses the step-one
 * values.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.account.SmsCodeChallenge
import com.belretix.selfmediastats.account.UserSession

@Composable
internal fun ColumnScope.RebindPhoneContent(
    isVerificationStep: Boolean,
    currentPassword: String,
    isBusy: Boolean,
    retainedState: MutableState<PhoneRebindUiState>,
    session: UserSession,
    onRequestCode: (String, String) -> Unit,
    newPhone: String,
    canRequest: Boolean,
    effectiveChallenge: SmsCodeChallenge?,
    retrySeconds: Int,
    onConfirm: (String, String, String) -> Unit,
    code: String,
    canConfirm: Boolean,
    message: String?
) {
    // imePadding lifts the fields above the on-screen keyboard, and the 16dp spacing separates the
    // fields, buttons and message.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (!isVerificationStep) {
            // Each edit keeps at most 32 characters of the password. It also writes the session's
            // userId into the retained state, so the stored input is tagged with the signed-in
            // user.
            AccountPasswordField(
                label = "当前密码",
                value = currentPassword,
                enabled = !isBusy,
                onValueChange = { input ->
                    retainedState.value = retainedState.value
                        .copy(userId = session.userId, currentPassword = input.take(32))
                }
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "新手机号",
                    color = AccountSettingsText,
                    style = MaterialTheme.typography.labelMedium
                )
                // Non-digits are dropped before truncating to 11. For example, "138-0013-8000x"
                // becomes "13800138000". Because the filter runs on every change, pasted text is
                // cleaned the same way as typed text.
                OutlinedTextField(
                    value = newPhone,
                    onValueChange = { input ->
                        retainedState.value = retainedState.value.copy(
                            userId = session.userId,
                            newPhone = input.filter(Char::isDigit).take(11)
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("account_rebind_phone"),
                    enabled = !isBusy,
                    placeholder = { Text("请输入新手机号") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                    shape = RoundedCornerShape(SmjAppRadii.card)
                )
            }
            // Whether the button is enabled comes only from canRequest, which the caller computes.
            // The label switches to a pending text while isBusy is true.
            Button(
                onClick = { onRequestCode(currentPassword, newPhone) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .testTag("account_rebind_request"),
                enabled = canRequest,
                shape = RoundedCornerShape(SmjAppRadii.card),
                colors = ButtonDefaults.buttonColors(containerColor = AccountSettingsBlue)
            ) {
                Text(if (isBusy) "请求中..." else "验证原手机号")
            }
        } else {
            // In the verification step, effectiveChallenge must be non-null; requireNotNull throws
            // IllegalArgumentException otherwise. The challenge is read once here, so the confirm
            // click uses the challengeId from this composition.
            val activeChallenge = requireNotNull(effectiveChallenge)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "短信验证码",
                    color = AccountSettingsText,
                    style = MaterialTheme.typography.labelMedium
                )
                // The code keeps only digits, cut to AUTH_FLOW_SMS_CODE_LENGTH. Unlike the
                // step-one fields, this copy leaves userId unchanged.
                OutlinedTextField(
                    value = code,
                    onValueChange = { input ->
                        retainedState.value =
                            retainedState.value.copy(code = input.filter(Char::isDigit).take(AUTH_FLOW_SMS_CODE_LENGTH))
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("account_rebind_code"),
                    enabled = !isBusy,
                    placeholder = { Text("请输入短信验证码") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    shape = RoundedCornerShape(SmjAppRadii.card)
                )
            }
            // Resend is enabled only when nothing is in flight and the countdown is exactly 0.
            // With retrySeconds at 45, the button is disabled and shows the 45-second wait in its
            // label.
            TextButton(
                onClick = { onRequestCode(currentPassword, newPhone) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = SmjAppSizes.touchTarget)
                    .testTag("account_rebind_resend"),
                enabled = !isBusy && retrySeconds == 0
            ) {
                Text(if (retrySeconds == 0) "重新发送短信验证码" else "重新发送（${retrySeconds} 秒）")
            }
            // onConfirm receives the new number, the challenge id and the typed code, in that
            // order. Enabling is left to the caller's canConfirm.
            Button(
                onClick = { onConfirm(newPhone, activeChallenge.challengeId, code) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .testTag("account_rebind_confirm"),
                enabled = canConfirm,
                shape = RoundedCornerShape(SmjAppRadii.card),
                colors = ButtonDefaults.buttonColors(containerColor = AccountSettingsBlue)
            ) {
                Text(if (isBusy) "提交中..." else "确认更换并重新登录")
            }
        }
        // The message appears under either step. Null, empty or whitespace-only messages are not
        // shown.
        if (!message.isNullOrBlank()) {
            Text(
                text = message,
                color = AccountSettingsDanger,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
