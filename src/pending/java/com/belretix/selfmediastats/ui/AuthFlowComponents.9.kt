package com.belretix.selfmediastats.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Splits the agreement text into plain segments and segments linking to the known agreement pages.
private fun authAgreementSegments(text: String): List<AuthAgreementSegment> {
    val links = listOf(
        AuthAgreementLink("《用户协议》", "https://agreements.example/app/terms.html", "查看用户协议", "terms"),
        AuthAgreementLink("《服务协议》", "https://agreements.example/app/terms.html", "查看服务协议", "terms"),
        AuthAgreementLink("《隐私政策》", "https://agreements.example/app/privacy.html", "查看隐私政策", "privacy")
    )
    var cursor = 0
    val result = mutableListOf<AuthAgreementSegment>()
    // Each label counts only at its first occurrence; sorting by position keeps segments in text
    // order, and no match yields the whole text as one plain segment.
    links.mapNotNull { link ->
        val start = text.indexOf(link.label)
        if (start >= 0) start to link else null
    }.sortedBy { it.first }.also { matches ->
        if (matches.isEmpty()) return listOf(AuthAgreementSegment(text))
    }.forEach { (start, link) ->
        if (start > cursor) {
            result += AuthAgreementSegment(text.substring(cursor, start))
        }
        result += AuthAgreementSegment(link.label, link)
        // For the footer text this gives "已阅读并同意", the terms link, "和", then the privacy link.
        cursor = start + link.label.length
    }
    // Adds any text after the last link; for the footer text the cursor already sits at the end,
    // so nothing is added.
    if (cursor < text.length) {
        result += AuthAgreementSegment(text.substring(cursor))
    }
    return result
}

// Agreement row preset with the user agreement and privacy policy text.
@Composable
fun AuthAgreementFooter(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    checkboxTestTag: String = "agreement_checkbox",
    highlighted: Boolean = false,
    attentionToken: Int = 0
) {
    AuthAgreementRow(
        "已阅读并同意《用户协议》和《隐私政策》",
        checked,
        enabled,
        onCheckedChange,
        modifier,
        checkboxTestTag,
        highlighted,
        attentionToken
    )
}
