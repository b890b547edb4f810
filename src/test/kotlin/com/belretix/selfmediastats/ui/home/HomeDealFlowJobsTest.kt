/*
 * Takes the one seeded deal through the editor and detail screens: stage changes, receipts,
 * archiving with a publish link, restoring, and moving the deal to the trash. Each step is checked
 * against the database with waitForStored, which polls storedDeals while pumping the main looper.
 * Stages are compared through inferredTimelineStage rather than a stored field.
 */
package com.belretix.selfmediastats.ui.home

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.domain.inferredTimelineStage
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A deal's life from the home tab: editor, detail, stages, receipts, archive, restore, trash. */
@RunWith(RobolectricTestRunner::class)
class HomeDealFlowJobsTest : HomeUiTest() {
    /**
     * Every test starts with this single deal.
     */
    override fun seededDeals(test: String) = listOf(Deal(brand = "晨光文具", product = "开学季", amount = 1000.0))

    /**
     * single throws if no deal, or more than one, has the brand.
     */
    private fun stored(brand: String = "晨光文具") = storedDeals().single { it.brand == brand }

    private fun openSeededDeal() {
        clickText("晨光文具")
        waitForText("项目详情")
    }

    @Test
    fun createDealInEditorAfterRefusingAnEmptyBrand() {
        clickTag("home_add_deal")
        waitForTag("project_editor_screen")
        clickText("确认添加商单")
        waitForText("请填写合作品牌")
        // The count stays at 1, the seeded deal, so the empty brand saved nothing.
        assertEquals(1, storedDeals().size)

        typeAfterLabel("合作品牌", "星巴克")
        typeAfterLabel("产品／合作主题", "秋季新品")
        typeAfterLabel("合作金额", "2000")
        clickText("确认添加商单")
        waitForStored { deals -> deals.any { it.brand == "星巴克" && it.product == "秋季新品" && it.amount == 2000.0 } }
        waitForTag("home_dashboard")
    }

    @Test
    fun advanceThroughStagesRecordReceiptAndArchiveWithPublishLinkThenRestore() {
        openSeededDeal()
        clickText("开始执行")
        waitForStored { stored().inferredTimelineStage() == ProjectStage.InProgress }
        // Stepping back from InProgress is expected to land on Confirmed.
        clickText("回退")
        waitForStored { stored().inferredTimelineStage() == ProjectStage.Confirmed }
        clickText("开始执行")
        clickText("完成交付")
        waitForStored { stored().inferredTimelineStage() == ProjectStage.ExecutionCompleted }

        // The receipt dialog starts at the pending amount.
        clickText("记录收款")
        waitForTag("receipt_amount_input")
        clickText("保存")
        clickText("归档")
        clickTag("archive_project_confirm")
        // A self-media deal without a publish link asks for it before it is archived.
        waitForTag("link_supplement_screen")
        // The add-link button has no text or tag, so it is found by its content description.
        compose.onNode(hasContentDescription("添加发布链接") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        typeAfterLabel("发布链接", "https://example.com/v/1")
        clickTag("link_supplement_save")
        waitForStored { stored().inferredTimelineStage() == ProjectStage.Archived }
        // Checks that the stored URL includes the typed link.
        assertTrue(stored().publishUrl!!.contains("https://example.com/v/1"))

        // Back on the archived deal's detail, restored from its editor to the payment stage.
        clickTag("project_detail_edit")
        // The stage button's tag is built from Payment's storage value.
        clickTag("project_stage_${ProjectStage.Payment.storageValue}")
        clickText("恢复到")
        // Restoring must also clear archivedAt, not only move the stage.
        waitForStored { stored().inferredTimelineStage() == ProjectStage.Payment && stored().archivedAt == null }
    }

    @Test
    fun recordEditAndDeleteReceiptThenMoveDealToTrash() {
        openSeededDeal()
        clickText("开始执行")
        clickText("完成交付")
        clickText("记录收款")
        typeInTag("receipt_amount_input", "300")
        clickText("保存")
        waitForStored { receipts().any { it.amount == 300.0 } }

        // The receipt row shows its amount formatted as ¥300.00, and tapping it opens the receipt
        // for editing.
        clickText("¥300.00")
        typeInTag("receipt_amount_input", "350")
        clickText("保存")
        // singleOrNull yields null when there are two receipts, so this also checks that the edit
        // replaced the receipt and did not add a second one.
        waitForStored { receipts().singleOrNull()?.amount == 350.0 }

        clickText("¥350.00")
        clickText("删除收款")
        // receipts() drops rows with deletedAt set, so a soft-deleted receipt counts as gone.
        waitForStored { receipts().isEmpty() }

        clickText("移至回收站")
        clickText("确认删除")
        waitForStored { deals -> deals.none { it.brand == "晨光文具" } }
        // The deal leaves the ledger's project list but stays in the trash with trashedAt set.
        assertNotNull(trashedDeals().single { it.brand == "晨光文具" }.trashedAt)
    }

    @Test
    fun changeSettlementDateInTheDetailEditor() {
        openSeededDeal()
        clickTag("project_detail_edit")
        // The row's tag is built from its label.
        clickTag("project_row_收款时间")
        clickText("今天")
        clickText("确定")
        clickText("完成")
        // settlementAt is turned into a date in the system zone and compared with today.
        waitForStored { stored().settlementAt?.atZone(ZoneId.systemDefault())?.toLocalDate() == LocalDate.now() }
    }
}
