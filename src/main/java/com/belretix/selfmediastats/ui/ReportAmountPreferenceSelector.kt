/*
 * Renders a two-option pill toggle for choosing a ReportAmountPreference between Actual and Order.
 * The selector holds no state: it compares the passed selected value with each option and reports
 * taps through onSelected. The caller must store the choice and recompose with it for the
 * highlight to move. Each option is a private radio-role box inside a selectable group.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.data.ReportAmountPreference

/**
 * Tapping the option that is already selected still calls onSelected with the same value.
 */
@Composable
fun ReportAmountPreferenceSelector(
    selected: ReportAmountPreference,
    onSelected: (ReportAmountPreference) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "报表默认口径",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = OemFontWeights.bold,
        )
        // selectableGroup lets accessibility services treat the two radio-role options as one
        // group. The 999.dp corner radius exceeds half the 44.dp height, so the track ends are
        // fully rounded.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(Color(0xFFE2EDFF), RoundedCornerShape(999.dp))
                .padding(horizontal = 3.dp)
                .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on both options splits the width left after the 2.dp spacing and 3.dp
            // side padding evenly between them.
            ReportAmountPreferenceOption(
                text = "实际收入",
                selected = selected == ReportAmountPreference.Actual,
                modifier = Modifier.weight(1f),
                onClick = { onSelected(ReportAmountPreference.Actual) },
            )
            ReportAmountPreferenceOption(
                text = "订单收入",
                selected = selected == ReportAmountPreference.Order,
                modifier = Modifier.weight(1f),
                onClick = { onSelected(ReportAmountPreference.Order) },
            )
        }
    }
}

@Composable
private fun ReportAmountPreferenceOption(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The outer box carries the click and radio semantics over the whole weighted cell, so the tap
    // target also covers the 3.dp vertical gap around the highlight.
    Box(
        modifier = modifier
            .fillMaxSize()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Unselected options are transparent, so the row's track colour shows through.
        val containerColor = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 3.dp)
                .background(containerColor, RoundedCornerShape(999.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The text colour inverts with selection so it stays readable on either the primary
            // fill or the track.
            val contentColor = if (selected) Color.White else MaterialTheme.colorScheme.primary
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
                color = contentColor,
                fontWeight = OemFontWeights.bold,
            )
        }
    }
}
