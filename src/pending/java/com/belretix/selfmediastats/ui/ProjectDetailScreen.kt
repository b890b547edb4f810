package com.belretix.selfmediastats.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.CostLayout
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.ProjectFinance
import com.belretix.selfmediastats.domain.TemplatePresentation
import com.belretix.selfmediastats.domain.canRollbackTimelineStage
import com.belretix.selfmediastats.domain.deliveryValueFor
import com.belretix.selfmediastats.domain.inferredTimelineStage
import com.belretix.selfmediastats.domain.parsePublishLinks

import java.time.Instant

// Project detail screen: switches between the inline edit form and the read-only view,
// which shows the body sections and, while editable, the bottom action bar.
@Composable
internal fun ProjectDetailScreen(
    project: Deal,
    template: LedgerTemplate,
    categories: List<CategoryOption>,
    creatorAccounts: List<CreatorAccount>,
    receipts: List<Receipt>,
    writeAccess: LedgerWriteAccess,
    padding: PaddingValues,
    onBack: () -> Unit,
    onSaveProject: (Deal) -> Unit,
    onManageCategories: (Int) -> Unit,
    onDelete: () -> Unit,
    onSaveReceipt: (Receipt) -> Unit,
    onDeleteReceipt: (Receipt) -> Unit,
    onAdvance: () -> Unit,
    onRollback: () -> Unit,
    onArchive: () -> Unit,
    onRestoreToStage: (ProjectStage) -> Unit,
) {
    // Keyed on projectUuid, so opening a different project always starts in View, while
    // recompositions of the same project keep an open edit form.
    var presentation by remember(project.projectUuid) {
        mutableStateOf(ProjectDetailPresentation.View)
    }
    // Only this project's receipts that are not soft-deleted. The same list feeds the finance
    // totals, the inline editor and the receipt section, so all three agree. It may be empty.
    val projectReceipts = receipts.filter {
        it.projectUuid == project.projectUuid && it.deletedAt == null
    }
    when (presentation) {
        ProjectDetailPresentation.Edit -> {
            // Registered only while editing, so system back leaves the form through the transition
            // instead of calling onBack and leaving the screen.
            BackHandler {
                presentation = presentation.transition(ProjectDetailEditEvent.SystemBack)
            }
            // On save the project is handed out before the state changes. Restoring a payment
            // state does not go through transition and always lands in View.
            ProjectEditorScreen(
                project = project,
                template = template,
                categories = categories,
                creatorAccounts = creatorAccounts,
                writeAccess = writeAccess,
                padding = padding,
                onBack = {
                    presentation = presentation.transition(ProjectDetailEditEvent.Cancelled)
                },
                onSave = {
                    onSaveProject(it)
                    presentation = presentation.transition(ProjectDetailEditEvent.Saved)
                },
                onDelete = onDelete,
                onOpenCategories = onManageCategories,
                presentation = ProjectEditorPresentation.InlineDetail,
                receipts = projectReceipts,
                onRestorePaymentState = {
                    onRestoreToStage(it)
                    presentation = ProjectDetailPresentation.View
                },
            )
        }
        ProjectDetailPresentation.View -> {
            val labels = TemplatePresentation.forTemplate(template)
            val finance = ProjectFinance.calculate(project, template, projectReceipts)
            // A single instant is used for both the inferred stage and the rollback check, so the
            // two cannot disagree about the current time.
            val now = Instant.now()
            val stage = inferredTimelineStage(project, now)
            val canRollback = canRollbackTimelineStage(project, now)
            // Any access other than Editable makes the whole screen read-only.
            val canEdit = writeAccess == LedgerWriteAccess.Editable
            val primary = ProjectPresentation.primaryAction(stage, finance)
            val categoryName = projectCategoryDisplayName(project, categories, 1)
            val partnerName = projectCategoryDisplayName(project, categories, 2)
            val accountLabel = projectAccountDisplayLabel(project.creatorAccountId, creatorAccounts)
            val confirmedDeliveryValue = deliveryValueFor(project, template)
            // These dialog flags live inside the View branch, so Compose drops them when the
            // screen switches to Edit and they come back closed.
            var receiptEditorOpen by remember { mutableStateOf(false) }
            var receiptEditing by remember { mutableStateOf<Receipt?>(null) }
            var archiveConfirmationOpen by remember { mutableStateOf(false) }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(confirmedProjectFormUiPolicy().pageBackgroundArgb)),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = edgeToEdgeScaffoldPadding(Modifier.fillMaxSize(), padding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    UnifiedFixedHeader(
                        title = "项目详情",
                        onBack = onBack,
                        actions = if (canEdit) {
                            {
                                // The edit action exists only for Editable access. Other access
                                // levels get a header with no actions.
                                TextButton(
                                    onClick = {
                                        presentation = presentation.transition(ProjectDetailEditEvent.EditRequested)
                                    },
                                    modifier = Modifier.testTag("project_detail_edit"),
                                ) { editLabel() }
                            }
                        } else {
                            null
                        },
                    )
                    // 86.dp leaves room for the action bar drawn over the bottom of the Box. It
                    // must use the same condition as that bar, or content ends up hidden under it
                    // or leaves a gap.
                    ProjectDetailBodyScaffold(
                        modifier = Modifier.weight(1f),
                        footerHeight = if (canEdit && stage != ProjectStage.Archived) 86.dp else 18.dp,
                        hero = {
                            if (labels.costLayout == CostLayout.SelfMediaBreakdown) {
                                // The SelfMedia breakdown layout shows platform, revenue, cost,
                                // tax and net. Other layouts show only project, revenue and cost.
                                ProjectCompactSection(
                                    "财务核算",
                                    listOf(
                                        { breakdownPlatformItem(project) },
                                        { breakdownRevenueItem(finance) },
                                        { breakdownCostItem(finance) },
                                        { breakdownTaxItem(finance) },
                                        { breakdownNetItem(finance) },
                                    ),
                                )
                            } else {
                                ProjectCompactSection(
                                    "财务核算",
                                    listOf(
                                        { simpleProjectItem(project) },
                                        { simpleRevenueItem(finance) },
                                        { simpleCostItem(finance) },
                                    ),
                                )
                            }
                        },
                        stage = {
                            ProjectStageStrip(stage)
                        },
                        basicInfo = {
                            ProjectCompactSection(
                                "基础信息",
                                listOf(
                                    { basicNameItem(labels, project) },
                                    { basicTypeItem(labels, project) },
                                    { basicSourceItem(labels, project) },
                                ),
                            )
                        },
                        status = {
                            ProjectCompactSection(
                                if (labels.showCreatorAccounts) "平台与账号" else "执行详情",
                                buildList {
                                    add { statusValueItem(labels, categoryName) }
                                    // The account row appears only when the template shows creator
                                    // accounts, which also switches the section title.
                                    if (labels.showCreatorAccounts) add { statusAccountItem(accountLabel) }
                                },
                            )
                        },
                        partner = { ProjectCompactSection("合作内容", listOf { partnerItem(labels, partnerName) }) },
                        timeline = { ProjectCompactSection("时间节点", listOf({ timelineItem1(labels, project) }, { timelineItem2(labels, project) }, { timelineItem3(project) })) },
                        delivery = {
                            if (template == LedgerTemplate.SelfMedia) {
                                // For SelfMedia the delivery value is parsed as publish links.
                                // Other templates show the value as it is.
                                val linkDocument = parsePublishLinks(confirmedDeliveryValue)
                                DetailSection("发布链接") {
                                    publishLinkContent(linkDocument)
                                }
                            } else {
                                DetailSection("交付情况") {
                                    deliveryContent(confirmedDeliveryValue)
                                }
                            }
                        },
                        note = {
                            ProjectCompactSection(
                                "备注信息",
                                listOf { noteItem(project) },
                            )
                        },
                        receipt = {
                            ProjectReceiptSection(
                                receipts = projectReceipts,
                                receivedAmount = finance.receivedAmount,
                                pendingAmount = finance.pendingAmount,
                                canEdit = canEdit && stage != ProjectStage.Archived,
                                onEdit = { receipt ->
                                    receiptEditing = receipt
                                    receiptEditorOpen = true
                                },
                                onAdd = if (canEdit && stage != ProjectStage.Archived) {
                                    {
                                        // A null receiptEditing makes the dialog add a new receipt
                                        // rather than edit one.
                                        receiptEditing = null
                                        receiptEditorOpen = true
                                    }
                                } else {
                                    null
                                },
                            )
                        },
                        footer = {
                            if (canEdit) {
                                // Unlike the action bar, delete stays available for archived
                                // projects as long as the ledger is editable.
                                TextButton(onClick = onDelete, modifier = Modifier.align(Alignment.CenterHorizontally)) { deleteLabel() }
                            }
                        },
                    )
                }
                // This matches the footerHeight and receipt canEdit conditions: archived projects
                // and read-only ledgers get no action bar and cannot add or edit receipts.
                if (canEdit && stage != ProjectStage.Archived) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth(),
                        color = SmjAppColors.backgroundSurface,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Without rollback the primary button takes the whole row through its
                            // weight.
                            if (canRollback) {
                                OutlinedButton(
                                    onClick = onRollback,
                                    modifier = Modifier.weight(0.38f).height(54.dp),
                                    shape = RoundedCornerShape(18.dp),
                                ) { rollbackLabel() }
                            }
                            // The receipt lambdas clear receiptEditing before opening the editor,
                            // so a primary action that opens it starts a new receipt. Archiving
                            // only opens the confirmation and does not archive directly.
                            Button(
                                onClick = primaryActionHandler(primary, onAdvance, { receiptEditing = null }, { receiptEditorOpen = true }, { archiveConfirmationOpen = true }),
                                modifier = Modifier.weight(1f).height(54.dp),
                                shape = RoundedCornerShape(18.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (stage == ProjectStage.Payment) {
                                        // The Payment stage gets its own fixed container colour.
                                        // Every other stage uses unifiedAppPrimary.
                                        Color(0xFF7654C6)
                                    } else {
                                        unifiedAppPrimary
                                    },
                                ),
                            ) { primaryActionLabel(primary) }
                        }
                    }
                }
            }
            // Drawn outside the Box so it overlays the whole page. pendingAmount comes from the
            // same finance snapshot as the receipt section. Delete is offered only when an
            // existing receipt is being edited.
            if (receiptEditorOpen) {
                ReceiptEditorDialog(
                    ledgerId = project.ledgerId,
                    projectUuid = project.projectUuid,
                    editing = receiptEditing,
                    pendingAmount = finance.pendingAmount,
                    onDismiss = { receiptEditorOpen = false },
                    onSave = {
                        onSaveReceipt(it)
                        receiptEditorOpen = false
                    },
                    onDelete = receiptEditing?.let {
                        { receipt: Receipt -> onDeleteReceipt(receipt); receiptEditorOpen = false }
                    },
                )
            }
            // The dialog is closed before onArchive runs, so it does not stay up while the archive
            // is handled.
            if (archiveConfirmationOpen) {
                ArchiveProjectConfirmationDialog(
                    onDismiss = { archiveConfirmationOpen = false },
                    onConfirm = {
                        archiveConfirmationOpen = false
                        onArchive()
                    },
                )
            }
        }
    }
}
