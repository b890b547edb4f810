/*
 * Wires the app's Compose UI to application-scoped services and carries a notification's target
 * (ledger id, project UUID, destination) into that UI. The target is read from the launching
 * intent in onCreate and again from each new intent in onNewIntent, and kept in three Compose
 * state fields. Changing those fields recomposes SelfMediaStatsApp with the new target. Once the
 * UI has handled it, the UI calls clearNotificationTarget, which nulls the fields and strips the
 * extras from the current intent.
 */
package com.belretix.selfmediastats

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.view.WindowInsetsControllerCompat
import com.belretix.selfmediastats.domain.NotificationRouting
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.ExcelTemplateExporter
import com.belretix.selfmediastats.reminder.ReminderScheduler
import com.belretix.selfmediastats.ui.SelfMediaStatsApp

class MainActivity : ComponentActivity() {
    /**
     * Backed by mutableStateOf, so any write here makes the setContent block recompose and pass
     * the new value down.
     */
    private var notificationLedgerId by mutableStateOf<String?>(null)
    private var notificationProjectUuid by mutableStateOf<String?>(null)
    private var notificationDestination by mutableStateOf<String?>(null)

    /**
     * readNotificationTarget runs before setContent, so the very first composition already sees
     * the notification target.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readNotificationTarget(intent)
        enableEdgeToEdge()
        // Edge-to-edge lets content draw behind the status bar, so its icons are set dark to stay
        // readable on light content.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        val app = application as SelfMediaStatsApplication
        setContent {
            SelfMediaStatsApp(
                activity = this,
                numberAuthClientProvider = app.numberAuthClientProvider,
                onNumberAuthConsentChanged = remember(app) { app::onNumberAuthConsentChanged },
                preloadNumberAuthIfConsented = remember(app) { app::preloadNumberAuthIfConsented },
                awaitNumberAuthPreloadAfterConsent = remember(app) { app::awaitNumberAuthPreloadAfterConsent },
                sessionRevocationFence = app.sessionRevocationFence,
                repository = app.repository,
                ledgerRepository = app.ledgerRepository,
                projectRepository = app.projectRepository,
                preferences = app.preferences,
                importer = ExcelImporter(),
                exporter = ExcelExporter(),
                templateExporter = ExcelTemplateExporter(),
                reminderScheduler = ReminderScheduler(),
                notificationLedgerId = notificationLedgerId,
                notificationProjectUuid = notificationProjectUuid,
                notificationDestination = notificationDestination,
                onNotificationTargetConsumed = remember(this) { ::clearNotificationTarget }
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the new intent the current one, so clearNotificationTarget later removes
        // the extras from this intent and not the old one.
        setIntent(intent)
        readNotificationTarget(intent)
    }

    /**
     * Each extra is read on its own, so a missing extra yields null for that field only; a null
     * intent clears all three.
     */
    private fun readNotificationTarget(intent: Intent?) {
        notificationLedgerId = intent?.getStringExtra(NotificationRouting.ExtraLedgerId)
        notificationProjectUuid = intent?.getStringExtra(NotificationRouting.ExtraProjectUuid)
        notificationDestination = intent?.getStringExtra(NotificationRouting.ExtraDestination)
    }

    /**
     * Nulling the state recomposes the UI with no target. Removing the extras means the current
     * intent no longer carries the target.
     */
    private fun clearNotificationTarget() {
        notificationLedgerId = null
        notificationProjectUuid = null
        notificationDestination = null
        intent?.removeExtra(NotificationRouting.ExtraLedgerId)
        intent?.removeExtra(NotificationRouting.ExtraProjectUuid)
        intent?.removeExtra(NotificationRouting.ExtraDestination)
    }
}
