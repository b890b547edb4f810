/*
 * Passes the current publish-link document, default platform and edit flag to the shared links
 * editor, and stores whatever document it reports back.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.domain.PublishLinkDocument

@Composable
internal fun ProjectEditorPublishLinksContent(
    defaultPublishPlatform: String,
    canEdit: Boolean,
    publishLinks: MutableState<PublishLinkDocument>
) {
    // Each reported document replaces the state as a whole; nothing is merged with the previous
    // value.
    ProjectPublishLinksEditor(
        publishLinks.value,
        defaultPublishPlatform,
        canEdit,
        remember(publishLinks) { { document: PublishLinkDocument -> publishLinks.value = document } }
    )
}
