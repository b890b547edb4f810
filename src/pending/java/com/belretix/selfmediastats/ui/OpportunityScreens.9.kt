package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.opportunities.OpportunityCard
import com.belretix.selfmediastats.opportunities.OpportunityCardField
import com.belretix.selfmediastats.opportunities.OpportunityCardFormState
import com.belretix.selfmediastats.opportunities.OpportunityQuota

@Composable
private fun OpportunityCardFormSheet(
    state: OpportunityCardFormState,
    quota: OpportunityQuota,
    onCardChanged: (OpportunityCard) -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Keeps the sheet-state lambda below reading the current canDismiss; that lambda is captured
    // once, so a plain value would stay frozen at first composition.
    val canDismissState = rememberUpdatedState(state.canDismiss)
    // The sheet opens fully expanded, with no half-open stop.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        // canDismiss 为 false 时拒绝隐藏面板。
        confirmValueChange = { value -> value != SheetValue.Hidden || canDismissState.value }
    )
    val nameFocusRequester = remember { FocusRequester() }
    val phoneFocusRequester = remember { FocusRequester() }
    val wechatFocusRequester = remember { FocusRequester() }
    val noteFocusRequester = remember { FocusRequester() }
    // Reruns only when the validation error changes, moving focus to the field it names; a null
    // error leaves focus where it is.
    LaunchedEffect(state.validationError) {
        when (state.validationError?.field) {
            OpportunityCardField.Name -> nameFocusRequester.requestFocus()
            OpportunityCardField.Phone -> phoneFocusRequester.requestFocus()
            OpportunityCardField.Wechat -> wechatFocusRequester.requestFocus()
            OpportunityCardField.Note -> noteFocusRequester.requestFocus()
            null -> Unit
        }
    }
    // Scrim taps and back presses arrive here, so they are gated on canDismiss as well;
    // confirmValueChange only stops the sheet from being dragged hidden.
    ModalBottomSheet(
        onDismissRequest = { if (state.canDismiss) onDismiss() },
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = SmjAppRadii.sheet, topEnd = SmjAppRadii.sheet),
        containerColor = SmjAppColors.backgroundSurface,
        contentColor = SmjAppColors.textPrimary,
        scrimColor = SmjAppColors.modalScrim
    ) {
        // Inset padding comes before verticalScroll, so the scroll viewport ends above the
        // navigation bar and keyboard; the padding after it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(start = SmjAppSpacing.space20, top = SmjAppSpacing.space16, end = SmjAppSpacing.space20, bottom = SmjAppSpacing.space32),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16)
        ) {
            Text("发送名片", style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary, modifier = Modifier.semantics { heading() })
            Text("信息将保存为账号默认名片，本次提交后不可修改。", style = SmjAppTextStyles.body, color = SmjAppColors.textSecondary)
            // Loading wins over the error; the form fields appear only once the profile has
            // loaded.
            if (state.isLoading) OpportunityCardProfileLoading()
            else if (!state.isProfileLoaded) OpportunityCardProfileLoadError(state.errorMessage ?: "默认名片加载失败，请重试", onRetry)
            else OpportunityCardFields(state, onCardChanged, nameFocusRequester, phoneFocusRequester, wechatFocusRequester, noteFocusRequester)
            Surface(shape = RoundedCornerShape(SmjAppRadii.control), color = SmjAppColors.actionPrimarySoft) {
                OpportunityCardFormSheetQuota(quota)
            }
            Text("发送后无法撤回", style = SmjAppTextStyles.caption, color = SmjAppColors.stateWarning)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel is disabled whenever swipe and scrim dismissal are, so the sheet cannot
                // be closed while canDismiss is false.
                OpportunityActionButton("取消", primary = false, modifier = Modifier.width(112.dp), enabled = state.canDismiss, onClick = onDismiss)
                OpportunityActionButton(if (state.isSubmitting) "正在发送…" else "确认发送", primary = true, modifier = Modifier.weight(1f), enabled = state.canConfirm, onClick = onConfirm)
            }
        }
    }
}
