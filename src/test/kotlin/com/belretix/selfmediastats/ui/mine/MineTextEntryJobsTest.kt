/*
 * Runs Mine-tab jobs that type into text fields: ledgers are created, renamed and deleted,
 * categories are added, renamed, disabled, deleted and reordered, and creator accounts are added
 * and removed. A second class sets and clears the PIN lock for a Pro account. Every outcome is
 * read back from the repositories through the small helpers that take a flow's first value.
 */
package com.belretix.selfmediastats.ui.mine

import android.content.Intent
import com.belretix.selfmediastats.ui.whilePumpingMainLooper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.Ledger
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.excel.ExcelImporter
import com.belretix.selfmediastats.excel.LedgerWorkbookMapper
import com.belretix.selfmediastats.membership.MembershipProductId
import com.belretix.selfmediastats.membership.PaymentProviderId
import com.belretix.selfmediastats.security.AppLockStore
import com.belretix.selfmediastats.sync.onStub
import com.belretix.selfmediastats.sync.signedInOnStub
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.dhatim.fastexcel.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Jobs that type into text fields: waiting for the app to idle never ends once a text field shows
// in the running app (a text field alone under Robolectric idles), so these wait here until that
// loop is found.
@RunWith(RobolectricTestRunner::class)

class MineTextEntryJobsTest : MineAppTest() {
    private fun ledgers() = runBlocking { app.ledgerRepository.observeLedgers().first() }
    /**
     * includeInactive keeps disabled categories in the result, so their isActive can be checked.
     */
    private fun categories(ledgerId: String) =
        runBlocking { app.projectRepository.categories(ledgerId, 1, includeInactive = true).first() }

    @Test
    fun ledgerIsCreatedRenamedAndDeletedAfterTypingItsName() {
        openMine()
        tap("账本管理")
        tapTag("ledger_management_create")
        type("工作室账本", hasTestTag("ledger_creation_name"))
        tapTag("ledger_creation_submit")
        // Submitting opens a confirmation dialog, and only its button creates the ledger.
        tap("确认创建", inDialog = true)
        until { ledgers().map { it.name } == listOf("工作室账本") }

        // The row's tag carries the ledger's name.
        tapTag("ledger_management_item_工作室账本")
        tap("重命名账本")
        // With no matcher given, the text goes into the open dialog's field.
        type("品牌合作账本")
        tap("保存", inDialog = true)
        until { ledgers().map { it.name } == listOf("品牌合作账本") }

        back()
        tap("永久删除「品牌合作账本」")
        type("品牌合作")
        // While the typed text is only part of the name, the dialog's single delete button carries
        // the Disabled property. Typing the full name on the next step enables it.
        assertTrue(compose.onAllNodes(hasText("永久删除") and hasAnyAncestor(androidx.compose.ui.test.isDialog()))
            .fetchSemanticsNodes().single().config.contains(androidx.compose.ui.semantics.SemanticsProperties.Disabled))
        type("品牌合作账本")
        tap("永久删除", inDialog = true)
        until { ledgers().isEmpty() }
    }

    @Test
    fun categoriesAreAddedRenamedDisabledDeletedAndReordered() {
        val ledger = seedLedger("测试账本", LedgerTemplate.SelfMedia)
        // The SelfMedia template seeds 小红书, and the deal that references it puts it in use.
        val inUse = categories(ledger.id).first { it.name == "小红书" }
        runBlocking {
            app.projectRepository.saveProject(ledger.id, Deal(ledgerId = ledger.id, brand = "品牌甲", primaryCategoryId = inUse.id))
        }
        openMine()
        tap("账本管理")
        tapTag("ledger_management_item_测试账本")
        tap("合作平台")
        tap("新增合作平台")
        type("公众号")
        tap("保存", inDialog = true)
        until { categories(ledger.id).any { it.name == "公众号" } }
        tap("公众号")
        type("微信公众号")
        tap("保存", inDialog = true)
        until { categories(ledger.id).map { it.name }.let { "微信公众号" in it && "公众号" !in it } }

        // 微博 is the sixth row; its switch turns it off.
        compose.onAllNodes(isToggleable())[5].performSemanticsAction(SemanticsActions.OnClick)
        // The switch only deactivates 微博, so the row stays listed with isActive false.
        until { categories(ledger.id).single { it.name == "微博" }.isActive.not() }

        // A category a project uses is only disabled; an unused one is removed.
        tap("小红书")
        tap("删除", inDialog = true)
        tap("其他")
        tap("删除", inDialog = true)
        // The unused category is either gone or marked deleted, so no live row named 其他 may
        // remain.
        until { categories(ledger.id).none { it.name == "其他" && it.deletedAt == null } }
        // The category in use survives its deletion as an inactive row.
        assertEquals(false, categories(ledger.id).single { it.name == "小红书" }.isActive)

        val before = categories(ledger.id).sortedBy { it.sortOrder }.map { it.name }
        // The renamed category sorts last, so any drag upward must lower its index.
        assertEquals("微信公众号", before.last())
        // Scrolling to the row animates: the clock runs on its own again (no text field shows).
        compose.mainClock.autoAdvance = true
        // A 1,000 ms press starts the drag, then three moves of three row heights each go up, 100
        // ms apart, nine rows in all.
        compose.onNodeWithContentDescription("长按拖动微信公众号排序", useUnmergedTree = true).performScrollTo().performTouchInput {
            down(center)
            advanceEventTime(1_000)
            repeat(3) {
                moveBy(Offset(0f, -3f * height))
                advanceEventTime(100)
            }
            up()
        }
        // Any place above the last one passes, since the list may clamp the move.
        until { categories(ledger.id).sortedBy { it.sortOrder }.map { it.name }.indexOf("微信公众号") < before.lastIndex }

        // Once the list has changed again, a second drag of the same row works on the new list.
        tap("新增合作平台")
        type("知乎")
        tap("保存", inDialog = true)
        // Only rows without deletedAt count, so the removed 其他 cannot shift indexes.
        fun live() = categories(ledger.id).filter { it.deletedAt == null }.sortedBy { it.sortOrder }.map { it.name }
        until { "知乎" in live() }
        // The position is taken after 知乎 is added, so the second drag is measured on the changed
        // list.
        val placed = live().indexOf("微信公众号")
        compose.mainClock.autoAdvance = true
        compose.onNodeWithContentDescription("长按拖动微信公众号排序", useUnmergedTree = true).performScrollTo().performTouchInput {
            down(center)
            advanceEventTime(1_000)
            // A downward drag of two row heights must move the row exactly one place.
            moveBy(Offset(0f, 2f * height))
            advanceEventTime(100)
            up()
        }
        until { live().indexOf("微信公众号") == placed + 1 }
    }

    @Test
    fun creatorAccountIsAddedAndRemoved() {
        val ledger = seedLedger("测试账本", LedgerTemplate.SelfMedia)
        fun accounts() = runBlocking { app.projectRepository.creatorAccounts(ledger.id).first() }
        openMine()
        tap("账号矩阵")
        tap("添加账号")
        type("小甜甜", hasTestTag("creator_account_name_field"))
        tap("保存", inDialog = true)
        until { accounts().map { it.accountName } == listOf("小甜甜") }
        // The delete button is looked up inside the account's own tagged row.
        tap(hasText("删除") and hasAnyAncestor(hasTestTag("creator_account_小甜甜")))
        until { accounts().isEmpty() }
    }
}

/**
 * Sets a four-digit PIN lock for a Pro account. It leaves the activity and comes back to the
 * unlock screen, fails once with a wrong PIN, unlocks, and then turns the lock off and checks the
 * store.
 */
@RunWith(RobolectricTestRunner::class)

class MinePinLockJobsTest : MineAppTest() {
    /**
     * The trailing Unit makes the block return Unit in place of the returned ledger.
     */
    override fun beforeStart() = whilePumpingMainLooper { signInAsProWithLedger(); Unit }

    @Test
    fun pinLockIsSetAsksForThePinAfterLeavingAndIsCleared() {
        openMineAsPro()
        tap("设备锁")
        // Taps the first toggleable node, which turns the lock on and opens the PIN fields.
        tap(isToggleable())
        type("2468", hasTestTag("digital_password_pin"))
        type("2468", hasTestTag("digital_password_confirm"))
        tapTag("digital_password_submit")
        until { shows("安全锁已开启") }

        // Dropping to CREATED and resuming again acts as leaving the app, which must bring up the
        // unlock screen.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        until { shows(hasTestTag("app_unlock_screen")) }
        // A wrong PIN must leave four attempts.
        type("1357", hasTestTag("app_unlock_pin"))
        tapTag("app_unlock_submit")
        until { shows("数字密码错误，还可尝试 4 次") }
        type("2468", hasTestTag("app_unlock_pin"))
        tapTag("app_unlock_submit")
        until { !shows(hasTestTag("app_unlock_screen")) && shows("安全锁已开启") }

        // isOn picks the lock switch that is now on.
        tap(isToggleable() and isOn())
        until { !runBlocking { AppLockStore(app).readConfig() }.enabled }
        // The confirmation may lie below the fold, so the wait also scrolls.
        until { shows("安全锁已关闭，原密码已清空") || scrolledOn() }
    }
}
