/*
 * Renders one project's detail page in one of two modes: an inline editor, or a read-only view
 * built from the project's finance figures, its timeline stage and labels derived from its
 * template. In the view, the project's finance and its stage (inferred from the current instant)
 * fill the body sections and drive a bottom action bar. That bar's primary button works through
 * shared MutableState holders to advance the project, open the receipt editor or ask to confirm
 * archiving. Receipts are filtered to the project once, and that list feeds the editor, the
 * finance calculation and the receipt section alike. The rest of the code holds the reusable
 * pieces: the stage strip, the section card, receipt rows, the archive dialog and the stage
 * colours.
 */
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import kotlin.collections.sortedWith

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
    // Keyed on projectUuid, so showing a different project drops back to View, while
    // recompositions of the same project keep the current mode.
    var presentation by remember(project.projectUuid) {
        mutableStateOf(ProjectDetailPresentation.View)
    }
    // Keeps only this project's receipts that have no deletedAt, so soft-deleted receipts never
    // reach the editor, the finance calculation or the receipt list.
    val projectReceipts = receipts.filter {
        it.projectUuid == project.projectUuid && it.deletedAt == null
    }
    when (presentation) {
        ProjectDetailPresentation.Edit -> {
            // The BackHandler is registered only while editing, so system back goes through the
            // SystemBack transition in Edit mode and is left to outer handlers in View mode.
            BackHandler {
                presentation = presentation.transition(ProjectDetailEditEvent.SystemBack)
            }
            // onSave passes the project upward before changing mode, whereas onRestorePaymentState
            // sets View directly without going through transition.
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
                onManageCategories = onManageCategories,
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
            // A single instant is read on each composition and used for both the inferred stage
            // and the rollback check, so the two always agree with each other.
            val now = Instant.now()
            val stage = project.inferredTimelineStage(now)
            val canRollback = project.canRollbackTimelineStage(now)
            // Any writeAccess other than Editable makes the view read-only: no edit button, no
            // delete button, no receipt editing and no bottom bar.
            val canEdit = writeAccess == LedgerWriteAccess.Editable
            val primary = ProjectPresentation.primaryAction(stage, finance)
            // The two lookups differ only in their last argument; the first result goes to the
            // execution section and the second to the cooperation section.
            val categoryName = projectCategoryDisplayName(project, categories, 1)
            val partnerName = projectCategoryDisplayName(project, categories, 2)
            val accountLabel = projectAccountDisplayLabel(project.creatorAccountId, creatorAccounts)
            val confirmedDeliveryValue = project.deliveryValueFor(template)
            // Each flag is kept both as a MutableState holder and as a delegated var. The holders
            // can be handed to PrimaryActionClick, and the local lambdas can assign through the
            // vars. They are remembered inside the View branch, so switching to Edit discards them
            // and the dialogs start closed when the view returns.
            val receiptEditorOpenState = remember { mutableStateOf(false) }
            var receiptEditorOpen by receiptEditorOpenState
            val receiptEditingState = remember { mutableStateOf<Receipt?>(null) }
            var receiptEditing by receiptEditingState
            val archiveConfirmationOpenState = remember { mutableStateOf(false) }
            var archiveConfirmationOpen by archiveConfirmationOpenState
            // A Box lets the bottom action bar overlay the scrolling column at BottomCenter
            // instead of taking layout space.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(confirmedProjectFormUiPolicy().pageBackgroundArgb)),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.fillMaxSize().edgeToEdgeScaffoldPadding(padding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    UnifiedFixedHeader(
                        title = "项目详情",
                        onBack = onBack,
                        trailing = if (canEdit) {
                            {
                                // The edit button asks transition for the next mode with
                                // EditRequested rather than setting Edit itself.
                                TextButton(
                                    onClick = {
                                        presentation = presentation.transition(ProjectDetailEditEvent.EditRequested)
                                    },
                                    modifier = Modifier.testTag("project_detail_edit"),
                                    content = ComposableSingletonsProjectDetailScreen.editActionLabel,
                                )
                            }
                        } else {
                            null
                        },
                    )
                    // bottomSpacing uses the same condition as the bottom bar below (editable and
                    // not Archived): 86.dp when the bar is drawn and 18.dp otherwise.
                    ProjectDetailBodyScaffold(
                        modifier = Modifier.weight(1f),
                        bottomSpacing = if (canEdit && stage != ProjectStage.Archived) 86.dp else 18.dp,
                        finance = {
                            if (labels.costLayout == CostLayout.SelfMediaBreakdown) {
                                // Each row factory returns composable content that is invoked at
                                // once inside its list lambda.
                                ProjectCompactSection(
                                    "财务核算",
                                    listOf(
                                        { DealAmountRow(project)() },
                                        { RebateValueRow(finance)() },
                                        { CommissionValueRow(finance)() },
                                        { OtherCostValueRow(finance)() },
                                        { ExpectedNetAmountRow(finance)() },
                                    ),
                                )
                            } else {
                                ProjectCompactSection(
                                    "财务核算",
                                    listOf(
                                        { ProjectAmountContent(project)() },
                                        { TotalCostRow(finance)() },
                                        { ExpectedNetAmountAltRow(finance)() },
                                    ),
                                )
                            }
                        },
                        progress = {
                            ProjectStageStrip(stage)
                        },
                        basicInfo = {
                            ProjectCompactSection(
                                "基础信息",
                                listOf(
                                    { ProjectNameRow(labels, project)() },
                                    { CounterpartyRow(labels, project)() },
                                    { ContactRow(labels, project)() },
                                ),
                            )
                        },
                        execution = {
                            ProjectCompactSection(
                                if (labels.showCreatorAccounts) "平台与账号" else "执行详情",
                                buildList {
                                    // The account row is added only when the template shows
                                    // creator accounts, and the section title switches with the
                                    // same flag.
                                    add { PrimaryCategoryRow(labels, categoryName)() }
                                    if (labels.showCreatorAccounts) add { AccountNameRow(accountLabel)() }
                                },
                            )
                        },
                        cooperation = { ProjectCompactSection("合作内容", listOf { SecondaryCategoryRow(labels, partnerName)() }) },
                        timeline = { ProjectCompactSection("时间节点", listOf({ ConfirmationTimeRow(labels, project)() }, { DeadlineRow(labels, project)() }, { SettlementTimeRow(project)() })) },
                        delivery = {
                            if (template == LedgerTemplate.SelfMedia) {
                                // Only the SelfMedia template treats the delivery value as publish
                                // links to parse; every other template shows the raw value as
                                // text.
                                val linkDocument = parsePublishLinks(confirmedDeliveryValue)
                                DetailSection("发布链接") {
                                    PublishLinksSection(linkDocument)
                                }
                            } else {
                                DetailSection("交付情况") {
                                    DeliveryValueText(confirmedDeliveryValue)
                                }
                            }
                        },
                        notes = {
                            ProjectCompactSection(
                                "备注信息",
                                listOf { NoteRow(project)() },
                            )
                        },
                        receipts = {
                            ProjectReceiptSection(
                                receipts = projectReceipts,
                                receivedAmount = finance.receivedAmount,
                                pendingAmount = finance.pendingAmount,
                                editable = canEdit && stage != ProjectStage.Archived,
                                onReceiptClick = { receipt ->
                                    receiptEditing = receipt
                                    receiptEditorOpen = true
                                },
                                onAddReceipt = if (canEdit && stage != ProjectStage.Archived) {
                                    {
                                        // Clearing receiptEditing first makes the dialog open with
                                        // receipt = null and no onDelete, which is the add case.
                                        receiptEditing = null
                                        receiptEditorOpen = true
                                    }
                                } else {
                                    null
                                },
                            )
                        },
                        deleteAction = {
                            if (canEdit) {
                                // Unlike the bottom bar, the move-to-trash button does not check
                                // the stage, so it also appears for archived projects.
                                TextButton(onClick = onDelete, modifier = Modifier.align(Alignment.CenterHorizontally), content = ComposableSingletonsProjectDetailScreen.moveToTrashLabel)
                            }
                        },
                    )
                }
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
                            // With rollback shown, the weights 0.38 and 1 give the primary button
                            // about 1 / 1.38 ≈ 72% of the row after spacing. Without rollback, the
                            // primary button fills the whole row.
                            if (canRollback) {
                                OutlinedButton(
                                    onClick = onRollback,
                                    modifier = Modifier.weight(0.38f).height(54.dp),
                                    shape = RoundedCornerShape(18.dp),
                                ) { Text("回退") }
                            }
                            // PrimaryActionClick receives the raw state holders, not the delegated
                            // values, so it can open the receipt editor or the archive dialog.
                            Button(
                                onClick = PrimaryActionClick(primary, onAdvance, receiptEditingState, receiptEditorOpenState, archiveConfirmationOpenState),
                                modifier = Modifier.weight(1f).height(54.dp),
                                shape = RoundedCornerShape(18.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (stage == ProjectStage.Payment) {
                                        Color(0xFF7654C6)
                                    } else {
                                        unifiedAppPrimary
                                    },
                                ),
                            ) { PrimaryActionLabel(primary)(this) }
                        }
                    }
                }
            }
            // The dialogs are composed outside the Box, after the page. A new receipt is prefilled
            // with the pending amount, and delete is offered only when an existing receipt is
            // being edited.
            if (receiptEditorOpen) {
                ReceiptEditorDialog(
                    ledgerId = project.ledgerId,
                    projectUuid = project.projectUuid,
                    receipt = receiptEditing,
                    defaultAmount = finance.pendingAmount,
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

// Project detail screen: small state helpers that open and close its sheets
// and dialogs, the primary-action dispatch, and the archive confirmation dialog.

internal fun openNewReceipt(
    selectedReceipt: MutableState<Receipt?>,
    isEditorShown: MutableState<Boolean>,
) {
    // Clearing the selection before showing the editor makes the editor open empty instead of on
    // the last clicked receipt.
    selectedReceipt.value = null
    isEditorShown.value = true
}

/**
 * Maps the primary action to its effect. Start and CompleteExecution both advance the status,
 * RecordReceipt opens a blank receipt editor, and Archive only shows the confirmation, so
 * archiving itself waits for confirmArchive or the dialog's confirm. None does nothing.
 */
internal fun performPrimaryAction(
    action: ProjectPrimaryAction,
    onAdvanceStatus: () -> Unit,
    selectedReceipt: MutableState<Receipt?>,
    isEditorShown: MutableState<Boolean>,
    isArchiveConfirmShown: MutableState<Boolean>,
) {
    when (action) {
        ProjectPrimaryAction.Start,
        ProjectPrimaryAction.CompleteExecution -> onAdvanceStatus()
        ProjectPrimaryAction.RecordReceipt -> openNewReceipt(selectedReceipt, isEditorShown)
        ProjectPrimaryAction.Archive -> isArchiveConfirmShown.value = true
        ProjectPrimaryAction.None -> Unit
    }
}

/**
 * Hides the editor before handing the receipt to onSaveReceipt, which is the reverse of the order
 * in the inline dialog's onSave.
 */
private fun handleEditorReceiptSaved(
    receipt: Receipt,
    onSaveReceipt: (Receipt) -> Unit,
    isEditorShown: MutableState<Boolean>,
) {
    isEditorShown.value = false
    onSaveReceipt(receipt)
}

/**
 * Same steps and order as handleEditorReceiptSaved: close first, then save.
 */
private fun handleSheetReceiptSaved(
    receipt: Receipt,
    onSaveReceipt: (Receipt) -> Unit,
    isEditorShown: MutableState<Boolean>,
) {
    isEditorShown.value = false
    onSaveReceipt(receipt)
}

/**
 * Closes the confirmation before calling onArchive, in the same order as the dialog's onConfirm.
 */
private fun confirmArchive(
    onArchive: () -> Unit,
    isArchiveConfirmShown: MutableState<Boolean>,
) {
    isArchiveConfirmShown.value = false
    onArchive()
}

@Composable
fun ArchiveProjectConfirmationDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // With usePlatformDefaultWidth off, the dialog width comes from the Surface: full width minus
    // space20 padding on each side.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Inside a Compose Dialog the view's parent can provide the dialog window. The safe cast
        // leaves dialogWindow null otherwise, and then the dim amount is left unchanged.
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window

        // SideEffect runs after every successful composition, so the 0.56 dim amount is reapplied
        // on each recomposition.
        SideEffect {
            dialogWindow?.setDimAmount(0.56f)
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SmjAppSpacing.space20)
                .testTag("archive_project_confirmation"),
            shape = RoundedCornerShape(SmjAppRadii.sheet),
            color = SmjAppColors.backgroundSurface,
            shadowElevation = 20.dp,
        ) {
            // The content factory returns composable content that is invoked at once inside the
            // Surface.
            ArchiveProjectConfirmationContent(
                onDismiss = onDismiss,
                onConfirm = onConfirm,
            )()
        }
    }
}

// Hero card of the project detail screen, with the project name, the counterparty line
// and the two amounts.
@Composable
private fun ProjectDetailHero(project: Deal, counterpartyLabel: String, netAmount: Double) {
    // The Surface clips to its 24.dp shape, so the gradient painted on the inner Column gets
    // rounded corners while the Surface itself stays transparent.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = Color.Transparent
    ) {
        Column(
            modifier = Modifier
                .background(
                    Brush.linearGradient(
                        listOf(Color(0xFF1475E8), Color(0xFF65A7FF))
                    )
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            // A null or blank product falls back to the "unnamed project" placeholder.
            Text(project.product?.takeIf { it.isNotBlank() } ?: "未命名项目", color = Color.White, style = MaterialTheme.typography.headlineSmall, fontWeight = OemFontWeights.black)
            // A null brand becomes an empty string, so the line still ends with the " · "
            // separator.
            Text("$counterpartyLabel · ${project.brand ?: ""}", color = Color.White.copy(alpha = 0.78f))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Column { Text("合作金额", color = Color.White.copy(alpha = 0.72f)); Text(projectMoney(project.amount), color = Color.White, fontWeight = OemFontWeights.bold) }
                // The left column shows the deal amount from the project, and the right column
                // shows the netAmount passed in by the caller.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) { Text("到手金额", color = Color.White.copy(alpha = 0.72f)); Text(projectMoney(netAmount), color = Color.White, fontWeight = OemFontWeights.bold) }
            }
        }
    }
}

@Composable
fun ProjectStageStrip(
    stage: ProjectStage,
    onStageSelected: ((ProjectStage) -> Unit)? = null,
) {
    // This order drives the highlighting below. stageColor's exhaustive when covers these same
    // five stages, so indexOf never returns -1 for the current stage.
    val stages = listOf(
        ProjectStage.Confirmed,
        ProjectStage.InProgress,
        ProjectStage.ExecutionCompleted,
        ProjectStage.Payment,
        ProjectStage.Archived,
    )
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
        shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
    ) {
        Row(
            modifier = Modifier.padding(SmjAppSpacing.space8),
            horizontalArrangement = Arrangement.spacedBy(SmjAppSpacing.space4),
            verticalAlignment = Alignment.Top,
        ) {
            stages.forEach { item ->
                // Stages up to and including the current one are highlighted
                val active = stages.indexOf(item) <= stages.indexOf(stage)
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .testTag("project_stage_${item.storageValue}")
                        .let { base ->
                            if (onStageSelected != null && item != ProjectStage.Archived) {
                                base.clickable { onStageSelected(item) }
                            } else {
                                base
                            }
                        },
                    shape = RoundedCornerShape(999.dp),
                    color = if (active) {
                        // Earlier active chips take the current stage's colour at 0.22 alpha, not
                        // their own colour; only the current chip is opaque.
                        stageColor(stage).copy(alpha = if (item == stage) 1f else 0.22f)
                    } else {
                        Color(0xFFEEF2F7)
                    },
                ) {
                    StageLabelContent(item = item, stage = stage).Content()
                }
            }
        }
    }
}

@Composable
fun DetailSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The title sits above the card, not inside it, and the content lambda runs in the card's
    // padded Column scope.
    Column(
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space8),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = SmjAppColors.textSecondary,
            style = SmjAppTextStyles.label,
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SmjAppRadii.card),
            color = SmjAppColors.backgroundSurface,
            shadowElevation = SmjAppSurfacePolicy.ordinary.elevation,
        ) {
            Column(
                modifier = Modifier.padding(SmjAppSpacing.space16),
                verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
                horizontalAlignment = Alignment.Start,
            ) {
                content()
            }
        }
    }
}

// Label on the left, value on the right; a blank value is shown as a dash.
@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = unifiedTextSecondary)
        Text(value.ifBlank { "—" }, color = unifiedTextPrimary, fontWeight = OemFontWeights.medium)
    }
}

@Composable
fun ProjectReceiptSection(
    receipts: List<Receipt>,
    receivedAmount: Double,
    pendingAmount: Double,
    editable: Boolean,
    onReceiptClick: (Receipt) -> Unit,
    onAddReceipt: (() -> Unit)?
) {
    DetailSection("收款记录") {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Received and pending amounts come from the caller's finance result and are not
            // recomputed from the list.
            ReceiptSummary("已收", receivedAmount, Color(0xFF0E8A5A), Modifier.weight(1f))
            ReceiptSummary("待收", pendingAmount, Color(0xFF7654C6), Modifier.weight(1f))
        }
        if (receipts.isEmpty()) {
            Text("暂无收款记录", Modifier.padding(vertical = 10.dp), color = unifiedTextSecondary)
        } else {
            // Newest receivedAt comes first, and receipts with equal receivedAt are ordered by
            // larger id first; for example, ids 3 and 5 on the same time list as 5, then 3.
            receipts.sortedWith(compareByDescending<Receipt> { it.receivedAt }.thenByDescending { it.id }).forEach { receipt ->
                ReceiptRow(receipt, editable) { onReceiptClick(receipt) }
            }
        }
        // The add button exists only when a callback is supplied, which ProjectDetailScreen does
        // only for editable, non-archived projects.
        if (onAddReceipt != null) {
            OutlinedButton(onClick = onAddReceipt, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(15.dp)) {
                Text("增加一笔收款（敬请期待）")
            }
        }
    }
}

@Composable
private fun ReceiptSummary(
    label: String,
    amount: Double,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = color.copy(alpha = 0.09f),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(label, color = color)
            Text(projectMoney(amount), color = color, fontWeight = OemFontWeights.black)
        }
    }
}

@Composable
private fun ReceiptRow(
    receipt: Receipt,
    editable: Boolean,
    onClick: () -> Unit,
) {
    // Clicks are attached only when editable, and the edit hint on the right appears under the
    // same flag.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (editable) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(SmjAppRadii.control),
        color = SmjAppColors.backgroundSubtle,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(projectMoney(receipt.amount), color = unifiedTextPrimary, fontWeight = OemFontWeights.black)
                // receivedAt is shown through its toString, with no formatting applied.
                Text(receipt.receivedAt.toString(), color = unifiedTextSecondary)
                // The note line is omitted when the note is null or blank.
                receipt.note?.takeIf(String::isNotBlank)?.let {
                    Text(it, color = unifiedTextSecondary, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (editable) {
                Text("编辑", color = unifiedAppPrimary, fontWeight = OemFontWeights.semiBold, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/**
 * An exhaustive when expression with no else, so adding a stage will not compile until it is given
 * a colour here.
 */
private fun stageColor(stage: ProjectStage): Color = when (stage) {
    ProjectStage.Confirmed -> Color(0xFF3677C8)
    ProjectStage.InProgress -> Color(0xFF1475E8)
    ProjectStage.ExecutionCompleted -> Color(0xFF0E8A5A)
    ProjectStage.Payment -> Color(0xFF7654C6)
    ProjectStage.Archived -> Color(0xFF64748B)
}
