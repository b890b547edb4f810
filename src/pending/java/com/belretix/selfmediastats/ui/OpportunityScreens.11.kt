package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.belretix.selfmediastats.opportunities.OpportunityCard
import com.belretix.selfmediastats.opportunities.OpportunityCardField
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.limitOpportunityCardEdit

/**
 * Renders the four card fields. Every edit rebuilds the whole card from state.card with copy, so
 * the untouched fields keep their values.
 */
@Composable
private fun OpportunityCardFields(
    state: OpportunityCardFormState,
    onCardChange: (OpportunityCard) -> Unit,
    nameFocus: FocusRequester,
    phoneFocus: FocusRequester,
    wechatFocus: FocusRequester,
    noteFocus: FocusRequester
) {
    // The form holds one validation error. Each field shows it only when its field matches, so at
    // most one field is flagged at a time.
    val error = state.validationError
    // While a submit is running, every field is disabled, so the card cannot change under the
    // request.
    val fieldsEnabled = !state.isSubmitting

    // Name edits go through limitOpportunityCardEdit with a limit of 50.
    OpportunityCardTextField(
        value = state.card.name,
        onValueChange = { value ->
            onCardChange(state.card.copy(name = limitOpportunityCardEdit(value, 50)))
        },
        label = { Text("姓名，必填") },
        contentDescription = "姓名，必填",
        testTag = "opportunity_card_name",
        enabled = fieldsEnabled,
        singleLine = true,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Name }?.message,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        modifier = Modifier.focusRequester(nameFocus)
    )
    OpportunityCardTextField(
        value = state.card.phone,
        onValueChange = { value -> onCardChange(state.card.copy(phone = value)) },
        label = { Text("电话，电话或微信至少填写一项") },
        contentDescription = "电话，电话或微信至少填写一项",
        testTag = "opportunity_card_phone",
        enabled = fieldsEnabled,
        singleLine = true,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Phone }?.message,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next
        ),
        modifier = Modifier.focusRequester(phoneFocus)
    )
    // WeChat edits go through limitOpportunityCardEdit with a limit of 64.
    OpportunityCardTextField(
        value = state.card.wechat,
        onValueChange = { value ->
            onCardChange(state.card.copy(wechat = limitOpportunityCardEdit(value, 64)))
        },
        label = { Text("微信，电话或微信至少填写一项") },
        contentDescription = "微信，电话或微信至少填写一项",
        testTag = "opportunity_card_wechat",
        enabled = fieldsEnabled,
        singleLine = true,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Wechat }?.message,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        modifier = Modifier.focusRequester(wechatFocus)
    )
    // Note is the only multi-line field. It opens at 3 lines and grows to 5. Done ends the Next
    // chain begun at name.
    OpportunityCardTextField(
        value = state.card.note,
        onValueChange = { value ->
            onCardChange(state.card.copy(note = limitOpportunityCardEdit(value, 300)))
        },
        label = { Text("备注，选填") },
        contentDescription = "备注，选填",
        testTag = "opportunity_card_note",
        enabled = fieldsEnabled,
        singleLine = false,
        errorMessage = error?.takeIf { it.field == OpportunityCardField.Note }?.message,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        modifier = Modifier.focusRequester(noteFocus),
        minLines = 3,
        maxLines = 5
    )
    // This is a form-level message, separate from the per-field validationError. The error
    // semantics let accessibility services report it as an error.
    state.errorMessage?.let { message ->
        Text(
            text = message,
            color = SmjAppColors.stateDanger,
            style = SmjAppTextStyles.caption,
            modifier = Modifier.semantics(mergeDescendants = false) {
                error(message)
            }
        )
    }
}

/**
 * maxLines defaults from singleLine: 1 for a single-line field, otherwise unbounded.
 */
@Composable
private fun OpportunityCardTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    contentDescription: String,
    testTag: String,
    enabled: Boolean,
    singleLine: Boolean,
    errorMessage: String?,
    keyboardOptions: KeyboardOptions,
    modifier: Modifier = Modifier,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE
) {
    // isError and supportingText both key off errorMessage, so the red border and its text always
    // appear together. A null message leaves the supporting slot empty.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        label = label,
        isError = errorMessage != null,
        supportingText = errorMessage?.let { message ->
            {
                Text(
                    text = message,
                    color = SmjAppColors.stateDanger,
                    style = SmjAppTextStyles.caption
                )
            }
        },
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        minLines = minLines,
        maxLines = maxLines,
        textStyle = SmjAppTextStyles.body,
        shape = RoundedCornerShape(SmjAppRadii.control),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = SmjAppColors.textPrimary,
            unfocusedTextColor = SmjAppColors.textPrimary,
            disabledTextColor = SmjAppColors.textSecondary,
            focusedContainerColor = SmjAppColors.backgroundSurface,
            unfocusedContainerColor = SmjAppColors.backgroundSurface,
            disabledContainerColor = SmjAppColors.backgroundSubtle,
            cursorColor = SmjAppColors.actionPrimary,
            focusedBorderColor = SmjAppColors.actionPrimary,
            unfocusedBorderColor = SmjAppColors.borderDefault,
            errorBorderColor = SmjAppColors.stateDanger
        ),
        modifier = modifier
            .fillMaxWidth()
            .testTag(testTag)
            .semantics(mergeDescendants = false) {
                // The description repeats the label text, so the field keeps an explicit
                // accessible name.
                this.contentDescription = contentDescription
                // Error semantics are added only while a message exists, so clearing it removes
                // the announcement.
                errorMessage?.let { error(it) }
            }
    )
}
