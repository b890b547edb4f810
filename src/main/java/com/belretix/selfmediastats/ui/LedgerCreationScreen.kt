/*
 * Builds the new-ledger screen: a name field, one selectable card per LedgerTemplate entry,
 * comparison rows for the selected template and a bottom submit button. Name, selected template
 * and the confirmation flag are local remembered state. The submit button only opens a
 * confirmation dialog, which previews the trimmed name and the template title and takes its
 * actions from LedgerCreationScreenActions, given onCreate and those same state holders.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.LedgerTemplate

/**
 * New ledger: a name and one of the two templates (自媒体模板 / 通用模板). 「创建账本」 asks once
 * more, and 「确认创建」 hands the trimmed name and the template to onCreate.
 */
@Composable
internal fun LedgerCreationScreen(
    padding: PaddingValues,
    onBack: () -> Unit,
    onCreate: (String, LedgerTemplate) -> Unit,
) {
    // The state is local to this screen, so leaving composition resets the name to empty and the
    // template to SelfMedia.
    val name = remember { mutableStateOf("") }
    val selectedTemplate = remember { mutableStateOf(LedgerTemplate.SelfMedia) }
    val showConfirmation = remember { mutableStateOf(false) }
    // Rebuilt on each recomposition for the selected template; it supplies both the name
    // placeholder and the four info rows, so switching templates changes both.
    val comparison = LedgerPresentation.templateComparison(selectedTemplate.value)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .edgeToEdgeScaffoldPadding(padding)
            .testTag("ledger_creation_screen"),
    ) {
        UnifiedFixedHeader(title = "新建账本", onBack = onBack)
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
        ) {
            GlassDialogTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = "账本名称",
                placeholder = comparison.namePlaceholder,
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("ledger_creation_name"),
            )
            Text("选择模板", style = SmjAppTextStyles.label, color = SmjAppColors.textSecondary)
            // One card per LedgerTemplate entry in declaration order; a tap sets the selection,
            // and the selected card gets a soft fill and a 2dp primary border instead of a 1dp
            // subtle one.
            LedgerTemplate.entries.forEach { template ->
                val card = LedgerPresentation.templateCard(template)
                val selected = template == selectedTemplate.value
                Surface(
                    onClick = { selectedTemplate.value = template },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("ledger_template_${template.storageValue}"),
                    shape = RoundedCornerShape(SmjAppRadii.hero),
                    color = if (selected) SmjAppColors.actionPrimarySoft else SmjAppColors.backgroundSurface,
                    border = BorderStroke(
                        if (selected) 2.dp else 1.dp,
                        if (selected) SmjAppColors.actionPrimary else SmjAppColors.borderSubtle,
                    ),
                ) {
                    Column(
                        modifier = Modifier.padding(SmjAppSpacing.space16),
                        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
                    ) {
                        Text(card.eyebrow, style = SmjAppTextStyles.caption, color = SmjAppColors.textSecondary)
                        Text(card.title, style = SmjAppTextStyles.cardTitle, color = SmjAppColors.textPrimary)
                        Text(card.supportingText, style = SmjAppTextStyles.body, color = SmjAppColors.textSecondary)
                        Text(card.feature, style = SmjAppTextStyles.caption, color = SmjAppColors.actionPrimary)
                    }
                }
            }
            GlassDialogInfoRow("适合", comparison.fit)
            GlassDialogInfoRow("字段", comparison.fields)
            GlassDialogInfoRow("成本", comparison.cost)
            GlassDialogInfoRow("账号", comparison.accounts)
        }
        // Enabled only when the name has a non-whitespace character, so a whitespace-only name
        // never reaches the confirmation; the tap itself only opens the dialog.
        Button(
            onClick = { showConfirmation.value = true },
            enabled = name.value.isNotBlank(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space12)
                .height(SmjAppSizes.touchTarget)
                .testTag("ledger_creation_submit"),
            shape = RoundedCornerShape(SmjAppRadii.control),
            colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
        ) { LedgerBottomActionBarLabel("创建账本")(this) }
    }
    // Dismissing only hides the dialog; the typed name and chosen template stay for another try.
    if (showConfirmation.value) {
        GlassDialogScaffold(
            title = "确认创建账本",
            onDismiss = { showConfirmation.value = false },
            actions = { LedgerCreationScreenActions(onCreate, showConfirmation, name, selectedTemplate)(this) },
        ) {
            // The name is shown trimmed, so a typed value of " Travel " appears as Travel.
            GlassDialogInfoRow("账本名称", name.value.trim())
            GlassDialogInfoRow("模板", LedgerPresentation.templateCard(selectedTemplate.value).title)
        }
    }
}
