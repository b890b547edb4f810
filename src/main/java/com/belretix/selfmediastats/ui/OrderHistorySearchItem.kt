/*
 * Lazy-list entry with a single-line, white-filled search field whose text lives in a MutableState
 * owned by the caller; typing writes straight back into that state, so whatever reads query sees
 * each keystroke.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Hoisted state owned by the caller, who must keep the same instance across recompositions for
 * typed text to persist.
 */
internal class OrderHistorySearchItem(
    private val query: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            shape = RoundedCornerShape(18.dp),
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedContainerColor = Color.White,
                focusedContainerColor = Color.White
            ),
            placeholder = { androidx.compose.material3.Text("搜索品牌、项目或平台") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
        )
    }
}
