package com.belretix.selfmediastats.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.accountcloud.AccountCloudCacheStore
import com.belretix.selfmediastats.accountcloud.AccountCloudRepository
import com.belretix.selfmediastats.accountcloud.AvatarImageImporter
import java.net.HttpURLConnection
import java.time.Clock
import java.time.Duration
import stubserver.StubServer
import stubserver.StubState
import sun.misc.Unsafe

/** Reads or changes the stub server's state the way its requests do, under its lock. */
internal fun <T> onStub(block: StubState.() -> T): T = synchronized(StubServer.state) { StubServer.state.block() }

/** A user signed in on the stub server by SMS, with the cloud clients built as the app builds them. */
internal class StubCloudUser(val context: Context, val sessionStore: SessionStore, val userId: String) {
    val api: HttpCloudSyncApi = HttpCloudSyncApi.from(context, sessionStore)!!
    val cache = AccountCloudCacheStore(context)
    val accountCloud = AccountCloudRepository(cache, api, api, sessionStore, AvatarImageImporter(context))

    /** Runs [block] once on each of the next [days] days of the stub server's calendar, then returns to today. */
    suspend fun onNextDays(days: Int, block: suspend () -> Unit) {
        try {
            for (day in 1..days) {
                onStub { clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(day.toLong())) }
                block()
            }
        } finally {
            onStub { clock = Clock.systemUTC() }
        }
    }
}

internal suspend fun signedInOnStub(phone: String): StubCloudUser {
    StubServer.ensureStarted()
    onStub { smsCooldownSeconds = 0 }
    val context = ApplicationProvider.getApplicationContext<Context>()
    val sessionStore = SessionStore(context)
    sessionStore.clearSession()
    val auth = AuthRepository(HttpAuthApi.from(sessionStore)!!, sessionStore)
    val captcha = auth.createPhoneLoginCaptcha()
    val challenge = auth.requestPhoneLoginCode(phone, captcha.captchaId, onStub { captchaAnswer(captcha.captchaId)!! })
    val session = auth.verifyPhoneLoginCode(
        phone, challenge.challengeId, onStub { lastSmsCode(phone)!! }, challenge.requestId!!, "fp", "Pixel",
    )
    return StubCloudUser(context, sessionStore, session.userId)
}

/**
 * The host's part: Android's HttpURLConnection accepts PATCH, the JDK's (used under Robolectric)
 * refuses it, so PATCH takes TRACE's place in the JDK's list of allowed methods, as a device would
 * allow it. The list is changed in place, because a compiled setRequestMethod keeps the array it
 * first read.
 */
internal object HttpPatchAllowance {
    fun install() {
        val field = HttpURLConnection::class.java.getDeclaredField("methods")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val base = unsafe.staticFieldBase(field)
        val offset = unsafe.staticFieldOffset(field)
        @Suppress("UNCHECKED_CAST")
        val methods = unsafe.getObjectVolatile(base, offset) as Array<String>
        if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
    }
}
