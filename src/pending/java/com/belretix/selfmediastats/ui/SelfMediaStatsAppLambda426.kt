/*
 * Carries everything one composable call needs and replays that call when invoked with a Composer
 * and an Int. This includes the Activity, the auth client provider, the session callbacks, the
 * revocation fence, the deal, ledger and project repositories, the preferences, the Excel importer
 * and exporters, the reminder scheduler, and the version and order details. invoke forwards the
 * eighteen captured values, then the three stored flag Ints, then its own two arguments, to
 * selfMediaStatsAppContent426. All of these are matched by position only. The three flag Ints are
 * the two-flag layout of Lambda336 plus one, so a change in the number of captured values must be
 * matched there as well.
 */
package com.belretix.selfmediastats.ui

import android.app.Activity
import androidx.compose.runtime.Composer
import com.belretix.selfmediastats.account.NumberAuthClientProvider
import com.belretix.selfmediastats.account.SessionRevocationFence
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LedgerRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.ProjectRepository
import com.belretix.selfmediastats.excel.ExcelExporter
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.ExcelTemplateExporter
import com.belretix.selfmediastats.reminder.ReminderScheduler
import kotlin.jvm.functions.Function2

/**
 * Because the Activity and repositories are held in fields, this object keeps them reachable for
 * as long as it is itself referenced.
 */
internal class SelfMediaStatsAppLambda426(
    private val `$activity`: Activity,
    private val `$authClientProvider`: NumberAuthClientProvider,
    private val `$onSessionExpired`: (SessionExpiredReason) -> Unit,
    private val `$onRuntimeSync`: () -> Unit,
    private val `$onSessionRestored`: (Session) -> Unit,
    private val `$sessionRevocationFence`: SessionRevocationFence,
    private val `$dealRepository`: DealRepository,
    private val `$ledgerRepository`: LedgerRepository,
    private val `$projectRepository`: ProjectRepository,
    private val `$appPreferences`: LocalAppPreferences,
    private val `$importer`: ExcelImporter,
    private val `$exporter`: ExcelExporter,
    private val `$templateExporter`: ExcelTemplateExporter,
    private val `$scheduler`: ReminderScheduler,
    private val `$currentVersion`: String,
    private val `$manifestUrl`: String?,
    private val `$orderNo`: String,
    private val `$onOpenOrders`: () -> Unit,
    // Compose change flags of the enclosing call
    private val `$dirty`: Int,
    private val `$dirty1`: Int,
    private val `$dirty2`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * manifestUrl is the only nullable value and goes through unchanged when null, so any null
     * handling lies in the called function.
     */
    override fun invoke(p1: Composer, p2: Int) {
        selfMediaStatsAppContent426(
            `$activity`,
            `$authClientProvider`,
            `$onSessionExpired`,
            `$onRuntimeSync`,
            `$onSessionRestored`,
            `$sessionRevocationFence`,
            `$dealRepository`,
            `$ledgerRepository`,
            `$projectRepository`,
            `$appPreferences`,
            `$importer`,
            `$exporter`,
            `$templateExporter`,
            `$scheduler`,
            `$currentVersion`,
            `$manifestUrl`,
            `$orderNo`,
            `$onOpenOrders`,
            `$dirty`,
            `$dirty1`,
            `$dirty2`,
            p1,
            p2
        )
    }
}
