/*
 * Renders one editable entry of a publish-link list and reports every edit as a whole new document
 * rather than changing any state itself. Deleting a row and editing its URL both rebuild the
 * document's links list by position and pass the result to onDocumentChange, so the caller must
 * store it and recompose with it. Choosing a platform only writes this row's index into the shared
 * platformPickerIndex, leaving the caller to open a picker and apply the choice. The private
 * helper below draws the platform button's content.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.domain.PublishLinkDocument
import com.belretix.selfmediastats.domain.PublishLinkDraft

/**
 * The index must be link's position in document.links, because delete and URL edits locate their
 * entry by that position; if it is out of range, neither action changes the list.
 */
@Composable
/** 编辑器中的单行发布链接项，包含平台选择、删除和 URL 输入。 */
fun PublishLinkEditorRow(
    index: Int,
    document: PublishLinkDocument,
    link: PublishLinkDraft,
    enabled: Boolean,
    platformPickerIndex: MutableState<Int?>,
    onDocumentChange: (PublishLinkDocument) -> Unit
) {
    Column(
        modifier = Modifier.padding(SmjAppSpacing.space16),
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The label counts from one, so the row at index 0 reads "发布链接 1".
            Text(
                text = "发布链接 ${index + 1}",
                color = unifiedTextPrimary,
                fontWeight = OemFontWeights.bold
            )
            // filterIndexed keeps every other entry in its order, so with links [A, B, C] and
            // index 1 the new list is [A, C], and the rows after it shift down one index on the
            // next recomposition.
            TextButton(
                onClick = {
                    onDocumentChange(
                        document.copy(links = document.links.filterIndexed { currentIndex, _ -> currentIndex != index })
                    )
                },
                enabled = enabled
            ) {
                Text("删除")
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8)) {
            Text(
                text = "平台",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.label
            )
            // A click overwrites the shared state with this row's index, so the last row clicked
            // is the one the picker will target; the index in the test tag keeps each row's button
            // distinct.
            Surface(
                enabled = enabled,
                onClick = { platformPickerIndex.value = index },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget)
                    .testTag("publish_link_platform_$index"),
                shape = RoundedCornerShape(SmjAppRadii.control),
                color = SmjAppColors.backgroundSubtle,
                border = BorderStroke(
                    1.dp,
                    SmjAppColors.borderSubtle
                )
            ) {
                PublishLinkPlatformContent(link)
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = "发布链接",
                color = SmjAppColors.textSecondary,
                style = SmjAppTextStyles.label
            )
            OutlinedTextField(
                value = link.url,
                onValueChange = { updatedUrl ->
                    onDocumentChange(
                        document.copy(
                            links = document.links.mapIndexed { currentIndex, currentLink ->
                                if (currentIndex == index) {
                                    currentLink.copy(url = updatedUrl)
                                } else {
                                    currentLink
                                }
                            }
                        )
                    )
                },
                enabled = enabled,
                placeholder = { Text("https://") },
                singleLine = false,
                maxLines = 4,
                minLines = 3,
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = glassDialogTextFieldColors(),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("publish_link_input_$index")
            )
        }
    }
}

/** The picked platform inside the platform button; a blank platform reads "其他". */
@Composable
private fun PublishLinkPlatformContent(link: PublishLinkDraft) {
    Row(
        modifier = Modifier.padding(horizontal = SmjAppSpacing.space12),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the platform name all leftover width, which keeps "选择" pinned to the
        // right edge.
        Text(
            text = link.platform.ifBlank { "其他" },
            modifier = Modifier.weight(1f),
            color = unifiedTextPrimary,
            style = SmjAppTextStyles.body,
        )
        Text(text = "选择", color = SmjAppColors.actionPrimary, style = SmjAppTextStyles.caption)
    }
}
