/*
 * Edits a publish-link document as a list of cards, one per link draft, with a button that appends
 * a new draft and a bottom sheet for picking a link's platform. Every edit builds a new document
 * with copy and hands it to onDocumentChange; nothing here stores the document, so the caller must
 * pass the updated value back in. The only local state is the index of the link whose platform
 * picker is open. That state is shared with each row and read below the column to decide whether
 * the sheet is shown.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.domain.PublishLinkDocument
import com.belretix.selfmediastats.domain.PublishLinkDraft
import com.belretix.selfmediastats.domain.cooperationPlatformOptions

/**
 * Text edits inside each card go through PublishLinkEditorRow. enabled is forwarded to the rows
 * and to the add button.
 */
@Composable
fun ProjectPublishLinksEditor(
    document: PublishLinkDocument,
    defaultPlatform: String,
    enabled: Boolean,
    onDocumentChange: (PublishLinkDocument) -> Unit,
) {
    // The state object itself is kept, not just its value, so PublishLinkEditorRow gets the same
    // holder as platformPickerIndex. null means no picker is open.
    val selectedLinkIndexState = remember { mutableStateOf<Int?>(null) }
    var selectedLinkIndex by selectedLinkIndexState
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Preserved lines appear only when present, in their own card above the links and joined
        // one per line.
        if (document.preservedLines.isNotEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = SmjAppColors.backgroundSubtle,
                shape = RoundedCornerShape(SmjAppRadii.control),
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Text("历史内容", color = unifiedTextSecondary, fontWeight = OemFontWeights.bold)
                    Text(document.preservedLines.joinToString("\n"), color = unifiedTextPrimary)
                }
            }
        }

        // The list index is passed to each row so the row can address its draft within
        // document.links.
        document.links.forEachIndexed { index, draft ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = SmjAppColors.backgroundSurface,
                shape = RoundedCornerShape(SmjAppRadii.card),
            ) {
                PublishLinkEditorRow(
                    index = index,
                    onDocumentChange = onDocumentChange,
                    document = document,
                    enabled = enabled,
                    platformPickerIndex = selectedLinkIndexState,
                    link = draft,
                )
            }
        }

        // Shown only when there are no drafts, in place of the list.
        if (document.links.isEmpty()) {
            Text(
                "暂无发布链接，点击下方按钮添加。",
                color = unifiedTextSecondary,
                modifier = Modifier.padding(horizontal = 2.dp),
            )
        }

        // Appends to the end of the list, so existing indices, including an open picker's index,
        // stay valid. A blank defaultPlatform falls back to the fixed label, and the URL starts
        // empty.
        OutlinedButton(
            onClick = {
                onDocumentChange(
                    document.copy(
                        links = document.links + PublishLinkDraft(
                            platform = defaultPlatform.ifBlank { "其他" },
                            url = "",
                        )
                    )
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            shape = RoundedCornerShape(SmjAppRadii.control),
            border = BorderStroke(1.dp, unifiedBorder),
        ) {
            Icon(SmjAppIcons.add, contentDescription = "添加发布链接", modifier = Modifier.size(18.dp), tint = unifiedTextSecondary)
        }
        Text(
            "支持粘贴完整 URL 或平台分享口令；每个平台可单独记录一条。",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.caption,
        )
    }

    // The delegated value is read once into a local so the null check and the lambdas below all
    // use the same index.
    val selectedIndex = selectedLinkIndex
    // getOrNull guards against a stale index. For example, if index 2 is still set after the
    // document shrinks to two links, the lookup yields null and no sheet is drawn.
    val selectedLink = selectedIndex?.let(document.links::getOrNull)
    if (selectedIndex != null && selectedLink != null) {
        // Choosing a platform rewrites only the draft at selectedIndex. With three links and index
        // 1, items 0 and 2 are kept as they are. Only onDismiss clears the index.
        ProjectSelectionBottomSheet(
            title = "选择发布平台",
            subtitle = "选择后立即回填发布链接的平台。",
            options = cooperationPlatformOptions.map { platform ->
                ProjectSelectionOption(
                    label = platform,
                    value = platform,
                    testTag = "publish_link_platform_option_$platform",
                )
            },
            selectedValue = selectedLink.platform,
            testTag = "publish_link_platform_picker",
            onSelected = { platform ->
                onDocumentChange(
                    document.copy(
                        links = document.links.mapIndexed { itemIndex, item ->
                            if (itemIndex == selectedIndex) item.copy(platform = platform) else item
                        }
                    )
                )
            },
            onDismiss = { selectedLinkIndex = null },
            sourceHint = "平台来自合作平台选项",
        )
    }
}
