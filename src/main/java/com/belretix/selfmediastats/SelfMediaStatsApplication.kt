/*
 * Holds process-wide singletons built lazily from one Room database and shares them with
 * MainActivity. Phone-number auth is set up through a lazy client provider and a startup
 * preloader. The preloader runs when the process starts and is driven afterwards by consent
 * changes and preload calls forwarded from the UI. The deal, ledger and project repositories all
 * take the same database instance and its DAOs.
 */
package com.belretix.selfmediastats

import android.app.Application
import com.belretix.selfmediastats.account.AliyunNumberAuthClient
import com.belretix.selfmediastats.account.LazyNumberAuthClientProvider
import com.belretix.selfmediastats.account.NumberAuthClientProvider
import com.belretix.selfmediastats.account.NumberAuthStartupPreloader
import com.belretix.selfmediastats.account.NumberAuthUnavailableReason
import com.belretix.selfmediastats.account.ProcessNumberAuthCapability
import com.belretix.selfmediastats.account.SessionRevocationFence
import com.belretix.selfmediastats.account.SharedPreferencesNumberAuthConsentStore
import com.belretix.selfmediastats.account.UnavailableNumberAuthClient
import com.belretix.selfmediastats.data.AppDatabase
import com.belretix.selfmediastats.data.DealRepository
import com.belretix.selfmediastats.data.LedgerRepository
import com.belretix.selfmediastats.data.LocalAppPreferences
import com.belretix.selfmediastats.data.ProjectRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class SelfMediaStatsApplication : Application() {
    /**
     * One process-level fence, handed to the UI as is.
     */
    internal val sessionRevocationFence = SessionRevocationFence.process
    /**
     * SupervisorJob keeps one failed preload from cancelling the scope and later preloads;
     * Dispatchers.Main runs the work on the main thread.
     */
    private val numberAuthPreloadScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    internal val numberAuthClientProvider: NumberAuthClientProvider by lazy {
        val capabilityGuard = ProcessNumberAuthCapability.guard
        // The capability guard is shared by the provider and the client it builds. The factory
        // lambda is handed to LazyNumberAuthClientProvider, which decides when to call it.
        LazyNumberAuthClientProvider(capabilityGuard = capabilityGuard) {
            val secret = "Z1kbMZqHWGqRWGbcPduh7xSmfGgMclxP0mSt7Zp6KwHSLoxF00Xz7x9K8RAqxTycDSa+hiuKqbTz+qsTHIvPHLXquIIvbJHePag2KVK/n9bzgfzabwJvGu3VJbMvgnl2iXNAp5Ddanas5j3tpczNK9ZlbTqilbZ/jWIuvFo05X3teZuG3fL2+KNgHtVsp1m9xmmJ7O0ZivEJ/4HfzidyFrpEjwfM3gYJ+NoecgErhuFQvVAeEazssUKDyHEXUwPRFXiZ7hsWchHhpOcBR3EtTN2Tfm1tOJZM641hae1TPOIl6hIxtvsvme+KhByoEbB6".trim()
            // Without a configured key the number auth feature is reported as unavailable.
            if (secret.isBlank()) {
                UnavailableNumberAuthClient(NumberAuthUnavailableReason.MissingConfiguration)
            } else {
                // Built from the application context, so the client does not hold on to any
                // activity.
                AliyunNumberAuthClient(
                    applicationContext = this,
                    schemeSecret = secret,
                    capabilityGuard = capabilityGuard
                )
            }
        }
    }
    /**
     * Its first access in onCreate also creates numberAuthClientProvider. The consent store reads
     * from SharedPreferences.
     */
    private val numberAuthStartupPreloader: NumberAuthStartupPreloader by lazy {
        NumberAuthStartupPreloader(
            numberAuthClientProvider = numberAuthClientProvider,
            consentStore = SharedPreferencesNumberAuthConsentStore(this),
            scope = numberAuthPreloadScope
        )
    }
    /**
     * Nothing opens the database until a repository or another caller first reads this property.
     */
    val database: AppDatabase by lazy { AppDatabase.getInstance(this) }

    /**
     * Each repository gets the database itself as well as DAOs taken from it.
     */
    val repository: DealRepository by lazy {
        DealRepository(database, database.dealDao(), database.importIssueDao(), database.creatorAccountDao())
    }

    val ledgerRepository: LedgerRepository by lazy {
        LedgerRepository(database, database.ledgerDao(), database.dealDao(), database.receiptDao(), database.categoryOptionDao(), database.creatorAccountDao(), database.importIssueDao())
    }

    val projectRepository: ProjectRepository by lazy {
        ProjectRepository(
            database = database,
            dealDao = database.dealDao(),
            receiptDao = database.receiptDao(),
            categoryOptionDao = database.categoryOptionDao(),
            creatorAccountDao = database.creatorAccountDao(),
            importIssueDao = database.importIssueDao()
        )
    }

    val preferences: LocalAppPreferences by lazy { LocalAppPreferences(this) }

    override fun onCreate() {
        super.onCreate()
        // Runs at process start, before any activity is created. The preloader decides whether to
        // act, based on the stored consent.
        numberAuthStartupPreloader.preloadOnAppStart()
    }

    /**
     * Forwards the UI's consent decision so the preloader can start or stop preloading.
     */
    internal fun onNumberAuthConsentChanged(granted: Boolean) {
        numberAuthStartupPreloader.onConsentChanged(granted)
    }

    internal fun preloadNumberAuthIfConsented() {
        numberAuthStartupPreloader.preloadIfConsented()
    }

    /**
     * Suspends until the preloader reports that the preload started after consent has finished.
     */
    internal suspend fun awaitNumberAuthPreloadAfterConsent() {
        numberAuthStartupPreloader.awaitPreloadAfterConsent()
    }
}
