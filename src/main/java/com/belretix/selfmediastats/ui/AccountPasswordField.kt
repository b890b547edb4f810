/*
 * Provides the password input used on the account screens: a label Text above an OutlinedTextField
 * in one Column. The caller owns the text through value and onValueChange. The show-or-hide flag
 * is local state that starts hidden. The trailing AuthFlowPasswordVisibility flips that flag and
 * gets the same enabled value as the field, so neither can be used while disabled.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Labelled password input of the account screens. The text is masked until the eye button shows
 * it; the button is disabled together with the field.
 */
@Composable
internal fun AccountPasswordField(
    label: String,
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember has no key, so the visibility choice survives recompositions, and a new label or
    // value does not reset it.
    val passwordVisible = remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            label,
            color = AccountSettingsText,
            style = MaterialTheme.typography.labelMedium
        )
        // The caller's modifier applies to the text field only, not to the Column or the label,
        // with fillMaxWidth added after it.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.fillMaxWidth(),
            enabled = enabled,
            placeholder = { Text("请输入$label") },
            visualTransformation = if (passwordVisible.value) {
                // When visible, the masking is dropped entirely and the text is drawn as typed.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            trailingIcon = {
                AuthFlowPasswordVisibility(
                    visible = passwordVisible.value,
                    enabled = enabled,
                    onRequestChange = { passwordVisible.value = !passwordVisible.value },
                )
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            shape = RoundedCornerShape(SmjAppRadii.card)
        )
    }
}
