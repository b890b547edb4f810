/*
 * Draws the phone-number field of a login form. It edits a caller-owned MutableState and disables
 * input while the isBusy flag it was built with is true.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Suppress("FunctionName")
private class PhoneLoginPhoneFieldContent(
    private val isBusy: Boolean,
    private val phoneState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OutlinedTextField(
            value = phoneState.value,
            onValueChange = { value ->
                // Digits and '+' only, at most 16
                phoneState.value = value.filter { it.isDigit() || it == '+' }.take(16)
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = phoneLoginPhonePlaceholder(),
            enabled = !isBusy,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            shape = RoundedCornerShape(16.dp),
        )
    }
}
