/*
 * Lays out the settings rows of one ledger: its name, the display name of its template and its
 * creation date, separated by dividers. A rename button is added only when writeAccess is
 * Editable. Pressing it just sets showRename, so the surrounding screen decides when to open the
 * rename dialog.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal class LedgerSettingsGroupRows(
    private val ledger: Ledger,
    private val template: LedgerTemplate,
    private val writeAccess: LedgerWriteAccess,
    private val showRename: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        columnScope: ColumnScope
    ) {
        LedgerSettingRow(
            title = "账本名称",
            detail = ledger.name
        )
        HorizontalDivider(
            color = unifiedBorder
        )
        LedgerSettingRow(
            title = "模板类型",
            detail = displayName(template)
        )
        HorizontalDivider(
            color = unifiedBorder
        )
        // createdAt is converted to the device's default time zone before formatting. The shown
        // day therefore follows the device: an instant late in the UTC evening can display as the
        // next day in zones east of UTC.
        LedgerSettingRow(
            title = "创建时间",
            detail = ledger.createdAt.atZone(ZoneId.systemDefault()).format(
                DateTimeFormatter.ofPattern("yyyy-MM-dd")
            )
        )
        // Any other access value removes the button instead of disabling it, so a read-only ledger
        // shows only the three rows.
        if (writeAccess == LedgerWriteAccess.Editable) {
            TextButton(
                onClick = {
                    showRename.value = true
                },
                content = `ComposableSingletons$LedgerScreensKt`.renameLedgerLabel
            )
        }
    }
}
