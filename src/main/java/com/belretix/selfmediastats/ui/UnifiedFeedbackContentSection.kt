/*
 * Renders the free-text body of a feedback form with a live character counter beneath it. Text
 * flows one way: each edit is cut to at most 500 characters and passed to onContentChanged, and
 * the field shows only what the caller passes back as content. The field is disabled while
 * isSubmitting is true.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
/** 渲染反馈正文；输入在此截断为 500 个字符，计数显示在输入框下方。 */
fun LazyItemScope.UnifiedFeedbackContentSection(
    isSubmitting: Boolean,
    content: String,
    onContentChanged: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "具体内容",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = OemFontWeights.bold
        )
        OutlinedTextField(
            value = content,
            onValueChange = { value -> onContentChanged(value.take(500)) },
            modifier = Modifier
                .fillMaxWidth()
                .height(210.dp),
            enabled = !isSubmitting,
            placeholder = { Text("请详细描述问题或建议") },
            supportingText = {
                Text(
                    text = "${content.length} / 500",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End
                )
            },
            shape = RoundedCornerShape(20.dp)
        )
    }
}
