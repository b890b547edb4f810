/*
 * Shows a modal dialog for the new-user Pro offer and leaves every decision to the caller: the
 * confirm button calls onClaim, and the secondary button or any dismiss request calls onDefer.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.belretix.selfmediastats.membership.NewUserProOffer

/**
 * The new-user Pro offer prompt, shown while NewUserProPromptPolicy.shouldShow holds. Claiming goes
 * to the server through onClaim; dismissing defers the prompt through onDefer.
 */
@Composable
fun NewUserProOfferPrompt(
    offer: NewUserProOffer,
    isSubmitting: Boolean,
    onClaim: () -> Unit,
    onDefer: () -> Unit,
) {
    // onDismissRequest is not tied to isSubmitting, so a back press still calls onDefer while a
    // claim runs. With no claimDeadline, the body text gets no deadline suffix.
    AlertDialog(
        onDismissRequest = onDefer,
        title = { Text("新用户专享 Pro 体验") },
        text = {
            Text(
                "领取后即可体验全部 Pro 权益" +
                    (offer.claimDeadline?.let { "，请在 ${formatMembershipDateTime(it)} 前领取" } ?: ""),
            )
        },
        confirmButton = {
            Button(onClick = onClaim, enabled = !isSubmitting) {
                Text(if (isSubmitting) "正在领取…" else "立即领取")
            }
        },
        dismissButton = {
            TextButton(onClick = onDefer, enabled = !isSubmitting) { Text("稍后再说") }
        },
    )
}
