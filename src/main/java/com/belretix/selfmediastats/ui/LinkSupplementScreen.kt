/*
 * Edits a deal's publish links as a parsed document held in local state. The stored text in
 * deal.publishUrl is parsed when the screen starts. ProjectPublishLinksEditor replaces the whole
 * document on every change, and the save button formats the document back into text for onSave.
 * archiveMode only changes the header, the explanatory note and the button label. isSaving
 * disables both the editor and the button while a save is running.
 */
package com.belretix.selfmediastats.ui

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.domain.formatPublishLinks
import com.belretix.selfmediastats.domain.parsePublishLinks

/**
 * Adds or edits a deal's publish links. In archive mode it is the last step before archiving, so
 * the button reads 「保存并归档」. onSave gets the links as stored text, null when none are left.
 */
@Composable
internal fun LinkSupplementScreen(
    deal: Deal,
    padding: PaddingValues,
    onBack: () -> Unit,
    onSave: (String?) -> Unit,
    archiveMode: Boolean = false,
    isSaving: Boolean = false,
) {
    // Keyed by projectUuid. A different deal re-parses its links, but a new publishUrl for the
    // same deal does not overwrite edits in progress.
    var document by remember(deal.projectUuid) { mutableStateOf(parsePublishLinks(deal.publishUrl)) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .edgeToEdgeScaffoldPadding(padding)
            .testTag("link_supplement_screen"),
    ) {
        // The header's back action is always enabled, even while saving.
        UnifiedFixedHeader(title = if (archiveMode) "补充发布链接" else "编辑发布链接", onBack = onBack)
        // weight(1f) gives the scrolling area all height left below the header, which keeps the
        // save button fixed at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text(sketchDealTitle(deal), style = SmjAppTextStyles.sectionTitle, color = SmjAppColors.textPrimary)
            if (archiveMode) {
                Text(
                    "归档前补充作品的发布链接，方便之后回看和对账。",
                    style = SmjAppTextStyles.caption,
                    color = SmjAppColors.textSecondary,
                )
            }
            // defaultPlatform falls back to an empty string when the deal has no publish channel.
            ProjectPublishLinksEditor(
                document = document,
                defaultPlatform = deal.publishChannel.orEmpty(),
                enabled = !isSaving,
                onDocumentChange = { document = it },
            )
        }
        // Nothing here blocks saving an unchanged document; the formatted text is sent either way,
        // and in archive mode the caller decides what happens after.
        Button(
            onClick = { onSave(formatPublishLinks(document)) },
            enabled = !isSaving,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space12)
                .height(SmjAppSizes.touchTarget)
                .testTag("link_supplement_save"),
            shape = RoundedCornerShape(SmjAppRadii.control),
            colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
        ) {
            Text(if (archiveMode) "保存并归档" else "保存", fontWeight = OemFontWeights.bold)
        }
    }
}
