/*
 * Keeps fifteen values and, on each call with a Composer and an Int, forwards them followed by
 * those two to videoLibraryScreenContent, returning its result.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer

// Captured arguments of a composable content lambda, forwarded to its body.
class SelfMediaStatsAppLambda303(
    val state: SelfMediaUiState,
    val selectedLocation: String?,
    val contentPadding: PaddingValues,
    val importAllow: () -> Unit,
    val tasks: () -> Unit,
    val importNew: (String) -> Unit,
    val importRequested: (List<VideoLibraryVideoSelection>) -> Unit,
    val onDismiss: (String) -> Unit,
    val onRestore: () -> Unit,
    val total: String,
    val backup: String,
    val review: (String) -> Unit,
    val next: Int,
    val key: Int,
    val coverPrepared: Int,
) : Function2<Composer?, Int, Any?> {
    /**
     * selectedLocation is the only nullable value. importNew, onDismiss and review share (String)
     * -> Unit, total and backup are Strings, and next, key and coverPrepared are Ints, so each is
     * matched by position alone.
     */
    override operator fun invoke(p1: Composer?, p2: Int): Any? =
        videoLibraryScreenContent(state,selectedLocation,contentPadding,importAllow,tasks,importNew,importRequested,onDismiss,onRestore,total,backup,review,next,key,coverPrepared,p1,p2)
}
