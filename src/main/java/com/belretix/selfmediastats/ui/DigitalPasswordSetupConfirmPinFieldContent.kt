/*
 * Draws the confirm-PIN input as a composable object that reads and writes a MutableState owned by
 * the caller, so the caller keeps the entered value and each edit triggers recomposition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

@Suppress("FunctionName")
internal class DigitalPasswordSetupConfirmPinFieldContent(
    private val confirmPinState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OutlinedTextField(
            value = confirmPinState.value,
            onValueChange = { value ->
                // Digits only, at most 12
                confirmPinState.value = value.filter(Char::isDigit).take(12)
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            placeholder = digitalPasswordConfirmPinPlaceholder(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
    }
}
