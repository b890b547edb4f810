/*
 * Draws the first PIN input. It edits a MutableState that the caller supplies and owns, so the
 * value outlives this object and any composable reading the same state sees each accepted edit.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.layout.fillMaxWidth

@Suppress("FunctionName")
internal class DigitalPasswordSetupPinFieldContent(
    private val pinState: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        OutlinedTextField(
            value = pinState.value,
            onValueChange = { value ->
                // Digits only, at most 12
                pinState.value = value.filter(Char::isDigit).take(12)
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            placeholder = digitalPasswordPinPlaceholder(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
    }
}
