/*
 * Renders the SMS-verification step of account deletion: a warning card, the masked bound phone
 * number, a digits-only code field, a resend button gated by a countdown, an optional error line
 * and a danger-coloured confirm button. The entered code lives in the caller's shared state, and
 * the caller passes it back in as `code`, so the field is fully controlled from outside. Resend
 * and confirm only call the given callbacks. Confirm sends the challenge id together with the
 * current code. The caller decides the busy flags, countdown and `canConfirm`.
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.account.SmsCodeChallenge

@Composable
internal fun ColumnScope.AccountDeletionContent(
    challenge: SmsCodeChallenge,
    code: String,
    message: String?,
    retrySeconds: Int,
    isBusy: Boolean,
    isRequestBusy: Boolean,
    isConfirmBusy: Boolean,
    canConfirm: Boolean,
    state: MutableState<AccountDeletionUiState>,
    onResend: () -> Unit,
    onConfirm: (String, String) -> Unit,
) {
    // imePadding lifts the content above the soft keyboard, which keeps the code field and confirm
    // button reachable while typing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .padding(SmjAppSpacing.space16),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
    ) {
        // The warning card is tinted with the danger colour at 8% alpha. Its text says that
        // deletion clears favourites and the local cache, unbinds linked third-party accounts and
        // cannot be undone.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SmjAppRadii.card),
            color = SmjAppColors.stateDanger.copy(alpha = 0.08f),
        ) {
            Text(
                text = "注销账号后将清空收藏与本地缓存，历史时间收藏和本地缓存数据不会保留；关联第三方账号将被解绑。账号注销后不可恢复，请谨慎操作。",
                style = SmjAppTextStyles.body,
                modifier = Modifier.padding(SmjAppSpacing.space14),
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
            Text(
                text = "当前绑定手机号",
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textSecondary,
            )
            // Shows the masked phone number carried by the challenge, not a number typed here.
            Text(
                text = challenge.maskedPhone,
                style = SmjAppTextStyles.body,
                color = SmjAppColors.textPrimary,
                fontWeight = OemFontWeights.bold,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
            Text(
                text = "短信验证码",
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.textPrimary,
            )
            // Edits are not kept locally but copied into `state`. Non-digits are dropped before
            // truncation to AUTH_FLOW_SMS_CODE_LENGTH, so typing "12-34" yields "1234" when that
            // limit is at least four. Disabled whenever any request is in flight.
            OutlinedTextField(
                value = code,
                onValueChange = { value ->
                    state.value = state.value.copy(
                        code = value.filter(Char::isDigit).take(AUTH_FLOW_SMS_CODE_LENGTH),
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("account_deletion_code"),
                enabled = !isBusy,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                placeholder = { Text("请输入验证码") },
                shape = RoundedCornerShape(SmjAppRadii.card),
            )
        }
        // Resend is enabled only when nothing is busy and the countdown has reached 0.
        // AccountDeletionResendLabel returns composable content that is invoked with this button's
        // row scope as receiver.
        TextButton(
            onClick = onResend,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = SmjAppSizes.touchTarget)
                .testTag("account_deletion_resend"),
            enabled = !isBusy && retrySeconds == 0,
            content = {
                AccountDeletionResendLabel(
                    isRequestBusy = isRequestBusy,
                    retrySeconds = retrySeconds,
                )(this)
            },
        )
        // A null, empty or whitespace-only message shows nothing, so no space is reserved for an
        // error.
        if (!message.isNullOrBlank()) {
            Text(
                text = message,
                style = SmjAppTextStyles.caption,
                color = SmjAppColors.stateDanger,
            )
        }
        // Enabled purely by `canConfirm`, without re-checking isBusy here. The click passes the
        // `code` from this composition, which is the state value last written by the field.
        Button(
            onClick = { onConfirm(challenge.challengeId, code) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .testTag("account_deletion_confirm"),
            enabled = canConfirm,
            shape = RoundedCornerShape(SmjAppRadii.card),
            colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.stateDanger),
            content = {
                AccountDeletionConfirmLabel(
                    isConfirmBusy = isConfirmBusy,
                )(this)
            },
        )
    }
}
