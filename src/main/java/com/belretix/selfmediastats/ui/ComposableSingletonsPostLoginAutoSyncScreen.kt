/*
 * Holds three fixed Compose content lambdas for a prompt to upgrade to Pro and restore a ledger: a
 * padded body message and two labels typed as RowScope extensions, so they fit Row-scoped slots
 * such as button content. Each is a val in an object, so it is built once and the same instance is
 * reused rather than a new lambda being created on each recomposition.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object `ComposableSingletons$PostLoginAutoSyncScreenKt` {

/**
 * The message is padded with the space16 horizontal and space12 vertical tokens and drawn in the
 * primary text color with the body style.
 */
internal val restoreUpgradeMessage: @Composable () -> Unit = 
                                 {
                        Text(
                            text = "升级 Pro 后可立即恢复此账本，并开启跨设备双向同步。",
                            modifier =
                                Modifier.padding(
                                    horizontal = SmjAppSpacing.space16,
                                    vertical = SmjAppSpacing.space12,
                                ),
                            color = SmjAppColors.textPrimary,
                            style = SmjAppTextStyles.body,
                        )
                    }

/**
 * The accept and decline labels use only the label style and set no color, so they take the
 * content color supplied by the enclosing slot.
 */
internal val upgradeAndRestoreLabel: @Composable RowScope.() -> Unit = 
                                    {
                            Text(
                                "升级 Pro 并恢复",
                                style = SmjAppTextStyles.label,
                            )
                        }

internal val declineRestoreLabel: @Composable RowScope.() -> Unit = 
                                    {
                            Text(
                                "暂不恢复",
                                style = SmjAppTextStyles.label,
                            )
                        }
}
