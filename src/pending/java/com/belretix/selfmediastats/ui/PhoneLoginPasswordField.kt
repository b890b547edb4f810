/*
 * Provides the phone login password input as two overloads. The state-bound one reads the password
 * from a MutableState and writes each edit back. The stateless one draws a single-line, masked
 * outlined field. The field is disabled while busy, so input cannot change mid-request, and it
 * asks for a password keyboard.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
private fun PhoneLoginPasswordField(
    isBusy: Boolean,
    passwordState: MutableState<String>,
) {
    // Named arguments password and onPasswordInputChanged pick the stateless overload rather than
    // recursing into this one.
    PhoneLoginPasswordField(
        isBusy = isBusy,
        password = phoneLoginPassword(passwordState),
        // Input is capped at 32 characters.
        onPasswordInputChanged = { setPhoneLoginPassword(passwordState, it.take(32)) },
    )
}

/**
 * OutlinedTextField is used here under the experimental Material3 opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PhoneLoginPasswordField(
    isBusy: Boolean,
    password: String,
    onPasswordInputChanged: (String) -> Unit,
) {
    // The masking only affects display, and the value passed in stays as plain text.
    OutlinedTextField(
        modifier = Modifier.fillMaxWidth(),
        value = password,
        onValueChange = onPasswordInputChanged,
        placeholder = { Text("账号密码") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        enabled = !isBusy,
        shape = RoundedCornerShape(16.dp),
    )
}
