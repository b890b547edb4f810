/*
 * Lays out the form for sending a business card for one opportunity: a back link, the
 * opportunity's details, three input fields, cancel and submit buttons, and a preview button.
 * Field values are read from the form state, and each edit leaves through its own callback, so the
 * caller must feed updated state back for typing to appear. Nothing is validated or sent here; the
 * buttons only invoke their callbacks.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.opportunities.Opportunity
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityQuota

@Composable
fun OpportunityCardContent(
    opportunity: Opportunity,
    quota: OpportunityQuota,
    state: OpportunityCardFormState,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onNameChange: (String) -> Unit,
    onTitleChange: (String) -> Unit,
    onContactChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
    onPreview: (String) -> Unit,
) {
    // The outer contentPadding is applied as a modifier, so it shrinks the list's viewport. The
    // inner 24dp bottom padding scrolls with the content.
    LazyColumn(
        state = rememberLazyListState(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
    ) {
        item("opportunity_card_back_action") {
            // The icon has a null content description, and the text beside it labels the button.
            TextButton(onClick = onBack, modifier = Modifier.padding(start = 32.dp)) {
                Icon(SmjAppIcons.back, contentDescription = null)
                Text("返回", modifier = Modifier.padding(start = 4.dp))
            }
        }
        item("opportunity_card_opportunity_info") {
            // Actions are turned off and onSubmit is a no-op, so the only way to submit from this
            // screen is the form's own button.
            OpportunityDetailInfo(
                opportunity = opportunity,
                quota = quota,
                showActions = false,
                onSubmit = {},
            )
        }
        item("opportunity_card_name_field") {
            OpportunityTextField(
                value = state.name,
                onValueChange = onNameChange,
                label = "姓名 *",
                placeholder = "请输入姓名",
            )
        }
        item("opportunity_card_title_field") {
            OpportunityTextField(
                value = state.title,
                onValueChange = onTitleChange,
                label = "职位 *",
                placeholder = "请输入职位",
            )
        }
        item("opportunity_card_contact_field") {
            // The phone keyboard type only changes the soft keyboard. It does not restrict or
            // check the input, which goes to onContactChange as typed.
            OpportunityTextField(
                value = state.contact,
                onValueChange = onContactChange,
                label = "联系方式（手机号） *",
                placeholder = "请输入手机号",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
        }
        item("opportunity_card_actions") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Equal weights split the row into two buttons of the same width.
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                    Text("取消")
                }
                Button(onClick = onSubmit, modifier = Modifier.weight(1f)) {
                    Text("提交申请")
                }
            }
        }
        item("opportunity_card_preview_action") {
            OpportunityActionButton(
                text = "预览名片",
                active = false,
                onClick = { onPreview(opportunity.id) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
