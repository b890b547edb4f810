/*
 * Drives OpportunityRepository over the HTTP API against the stub server: browsing, keyword
 * search, paging, detail, favorites, card submission with its quota, and the list of sent
 * applications. Every test starts from the stub data that serverUp sets. It clears the server's
 * opportunities and adds one camera item plus 24 others, so paging has 25 items to cover. Tests
 * that touch per-user data first call signIn. It runs the captcha and SMS login through
 * AuthRepository, then hands the new session to the repository through switchAccount. Browsing
 * tests run with the session cleared.
 */
package com.belretix.selfmediastats.opportunities

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.account.HttpAuthApi
import com.belretix.selfmediastats.account.SessionStore
import com.belretix.selfmediastats.account.UserSession
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubOpportunity
import stubserver.StubServer

// The opportunity jobs against the stub server, through OpportunityRepository over HttpOpportunityApi.from.
@RunWith(RobolectricTestRunner::class)
class OpportunityServerJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sessionStore = SessionStore(context)
    private val auth = AuthRepository(HttpAuthApi.from(sessionStore)!!, sessionStore)
    /**
     * The `!!` makes construction fail at once if from returns null.
     */
    private val repository = OpportunityRepository(HttpOpportunityApi.from(sessionStore)!!)
    private val server = StubServer.state
    private val start = Instant.parse("2030-01-01T00:00:00Z")

    @Before
    fun serverUp() = runBlocking {
        StubServer.ensureStarted()
        sessionStore.clearSession()
        synchronized(server) {
            // A zero cooldown lets each test ask for an SMS code straight away, even for a phone
            // used earlier.
            server.smsCooldownSeconds = 0
            server.opportunities.clear()
            // The camera item is published at start, newer than every other item. Its budget of
            // 1_299_900 cents is expected back as 12_999 yuan, together with its own budget text.
            server.opportunities += StubOpportunity(
                "o-camera", "相机测评", "需要数码博主", start, budgetMinCents = 1_299_900, budgetText = "面议",
            )
            // Item n is published n minutes before start, so o-1 is the newest after the camera
            // item and o-24 the oldest; with the camera item that makes 25 in all.
            server.opportunities += (1..24).map { StubOpportunity("o-$it", "美妆推广 $it", "护肤", start.minusSeconds(it * 60L)) }
        }
    }

    private suspend fun signIn(phone: String): UserSession {
        val captcha = auth.createPhoneLoginCaptcha()
        // The test plays the user who sees the captcha and the SMS, so it reads the answers
        // straight from the stub's state, under the same lock the stub's requests use.
        val answer = synchronized(server) { server.captchaAnswer(captcha.captchaId)!! }
        val challenge = auth.requestPhoneLoginCode(phone, captcha.captchaId, answer)
        val code = synchronized(server) { server.lastSmsCode(phone)!! }
        val session = auth.verifyPhoneLoginCode(phone, challenge.challengeId, code, challenge.requestId!!, "fp", "Pixel")
        // The repository is given the new user and token here; the favorites, quota and
        // submissions below depend on it.
        repository.switchAccount(session.userId, session.accessToken)
        return session
    }

    @Test
    fun browseListsTheNewestFirstWithTheirBudget() = runBlocking {
        repository.loadInitial()
        val state = repository.state.value
        // The first page holds 20 of the 25 items.
        assertEquals(20, state.items.size)
        assertEquals("相机测评", state.items.first().title)
        assertEquals(12_999L, state.items.first().budgetMinYuan)
        assertEquals("面议", state.items.first().budgetText)
        assertEquals(start, state.items.first().publishedAt)
    }

    @Test
    fun searchKeepsOnlyMatchingOpportunities() = runBlocking {
        // The padded query is expected back trimmed in state and to match only the camera item.
        repository.loadInitial(" 相机 ")
        assertEquals("相机", repository.state.value.query)
        assertEquals(listOf("o-camera"), repository.state.value.items.map { it.id })
    }

    @Test
    fun loadMoreAppendsTheNextPageUntilTheLast() = runBlocking {
        repository.loadInitial()
        repository.loadMore()
        val state = repository.state.value
        // 20 items from the first page plus the remaining 5 give 25 distinct ids, and a null
        // cursor marks that no page follows.
        assertEquals(25, state.items.map { it.id }.distinct().size)
        assertNull(state.nextCursor)
    }

    @Test
    fun detailLoadsOneOpportunity() = runBlocking {
        val detail = repository.loadOpportunityDetail("o-3")
        assertEquals("美妆推广 3", detail.title)
        assertEquals("护肤", detail.content)
    }

    @Test
    fun favoriteIsSavedOnTheServerAndRemovedAgain() = runBlocking {
        val session = signIn("13700077001")
        repository.loadInitial()
        repository.toggleFavorite("o-camera")
        repository.loadFavorites()
        assertEquals(listOf("o-camera"), repository.state.value.favorites.map { it.id })
        // The toggle also updates the already loaded browse list, not only the favorites list.
        assertTrue(repository.state.value.items.first { it.id == "o-camera" }.isFavorite)

        repository.toggleFavorite("o-camera")
        // The second toggle removes the favorite on the server, checked directly in the stub
        // user's stored ids.
        assertTrue(synchronized(server) { server.userByPhone(session.phone)!!.favoriteOpportunityIds.isEmpty() })
    }

    @Test
    fun businessCardIsValidatedThenSentOnceAndSaved() = runBlocking {
        signIn("13700077002")
        repository.loadQuota()
        // A new user starts with 3 submissions, and each accepted card uses one.
        assertEquals(3, repository.state.value.quota!!.remaining)
        assertEquals(OpportunityCard("", "", "", ""), repository.loadCardProfile())
        assertEquals(
            OpportunityCardField.Phone,
            validateOpportunityCard(OpportunityCard("小芝", "1234", "", ""))?.field,
        )
        // Validation accepts the spaces around the name and the +86 prefix, spaces and dashes in
        // the phone. The profile read after submission shows all of them dropped.
        val card = OpportunityCard(" 小芝 ", "+86 138-0013-8000", "zhima", "")
        assertNull(validateOpportunityCard(card))
        val accounts = listOf(OpportunityPlatformAccount("抖音", "小芝的日常"))

        repository.submitCard("o-camera", accounts, card)
        assertEquals(setOf("o-camera"), repository.state.value.submittedIds)
        assertEquals(2, repository.state.value.quota!!.remaining)
        assertEquals(OpportunityCard("小芝", "13800138000", "zhima", ""), repository.loadCardProfile())
        // A second card for the same opportunity is refused with AlreadySubmitted. assertThrows
        // takes a plain lambda, so the suspend call is wrapped in its own runBlocking.
        val again = assertThrows(OpportunityApiException::class.java) {
            runBlocking { repository.submitCard("o-camera", accounts, card) }
        }
        assertEquals(OpportunityErrorCode.AlreadySubmitted, again.code)
    }

    @Test
    fun myApplicationsListTheSentCards() = runBlocking {
        signIn("13700077003")
        val accounts = listOf(OpportunityPlatformAccount("小红书", "小芝"))
        repository.submitCard("o-camera", accounts, OpportunityCard("小芝", "", "zhima", ""))
        // These two submissions use two of the new user's three.
        repository.submitCard("o-2", accounts, OpportunityCard("小芝", "", "zhima", ""))

        repository.loadApplicationsInitial()
        val applications = repository.applicationsState.value
        assertEquals(2, applications.total)
        assertEquals(setOf("o-camera", "o-2"), applications.items.map { it.opportunityId }.toSet())
        // A freshly sent card is expected to show as Pending.
        assertEquals(OpportunityApplicationStatus.Pending, applications.items.first().displayStatus)
        assertEquals("相机测评", applications.items.first { it.opportunityId == "o-camera" }.opportunity.title)
    }
}
