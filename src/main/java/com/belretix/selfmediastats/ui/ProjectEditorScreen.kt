/*
 * Seeds one MutableState holder per editable field from the Deal and keys them on projectUuid. On
 * every recomposition it builds a preview Deal from those holders and runs
 * ProjectFinance.calculate on it, so the figures update live. The layout calls a series of section
 * builders that read and write the same holders. The bottom bar, ProjectEditorScreenContent,
 * receives the raw text holders together with the preview and handles saving. Two confirmation
 * dialogs sit over the form: one before leaving for category management and one before restoring
 * an archived project to a chosen stage.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.data.CategoryOption
import com.belretix.selfmediastats.data.CostMode
import com.belretix.selfmediastats.data.CreatorAccount
import com.belretix.selfmediastats.data.Deal
import com.belretix.selfmediastats.data.LedgerTemplate
import com.belretix.selfmediastats.data.ProjectStage
import com.belretix.selfmediastats.data.Receipt
import com.belretix.selfmediastats.domain.LedgerWriteAccess
import com.belretix.selfmediastats.domain.ProjectFinance
import com.belretix.selfmediastats.domain.TemplatePresentation
import com.belretix.selfmediastats.domain.deliveryValueFor
import com.belretix.selfmediastats.domain.formatPublishLinks
import com.belretix.selfmediastats.domain.parsePublishLinks
import com.belretix.selfmediastats.domain.withDeliveryValueFor
import com.belretix.selfmediastats.domain.workflowStageAfterTimelineEdit

/**
 * The deal form, standalone (new deal, edit from Home) or inline in the project detail page. The
 * fields are MutableState holders keyed on the project, so opening another project starts a fresh
 * form. Amount-like fields stay raw text until submit parses them.
 */
@Composable
internal fun ProjectEditorScreen(
    project: Deal,
    template: LedgerTemplate,
    categories: List<CategoryOption>,
    creatorAccounts: List<CreatorAccount>,
    writeAccess: LedgerWriteAccess,
    padding: PaddingValues,
    onBack: () -> Unit,
    onSave: (Deal) -> Unit,
    onDelete: (() -> Unit)?,
    onManageCategories: (Int) -> Unit,
    presentation: ProjectEditorPresentation = ProjectEditorPresentation.Standalone,
    receipts: List<Receipt> = emptyList(),
    onRestorePaymentState: ((ProjectStage) -> Unit)? = null,
) {
    // Field labels come from the ledger template, so the same form reads differently per template.
    val labels = TemplatePresentation.forTemplate(template)
    // Only LedgerWriteAccess.Editable counts as editable; every other access value gives a
    // read-only form.
    val canEdit = writeAccess == LedgerWriteAccess.Editable
    // Every holder below that is remembered with this key resets when a different project is
    // passed in.
    val key = project.projectUuid
    val counterparty = remember(key) { mutableStateOf(project.brand.orEmpty()) }
    val projectName = remember(key) { mutableStateOf(project.product.orEmpty()) }
    val contact = remember(key) { mutableStateOf(project.prContact.orEmpty()) }
    // The stored category is resolved to a selection id for level 1, and level 2 below. "No
    // selection" is stored as an empty string, which the preview turns back into null with
    // ifBlank.
    val primaryCategoryId = remember(key) {
        mutableStateOf(projectCategorySelectionId(project, categories, 1).orEmpty())
    }
    val secondaryCategoryId = remember(key) {
        mutableStateOf(projectCategorySelectionId(project, categories, 2).orEmpty())
    }
    val creatorAccountId = remember(key) { mutableStateOf(project.creatorAccountId) }
    // Numeric fields start as display text, with zero shown as an empty field, and stay as text
    // until they are parsed.
    val amount = remember(key) { mutableStateOf(editorNumberText(project.amount)) }
    val rebatePercent = remember(key) { mutableStateOf(editorPercentText(project.rebateRate)) }
    val commissionPercent = remember(key) {
        mutableStateOf(editorPercentText(project.platformCommissionRate))
    }
    val otherCost = remember(key) { mutableStateOf(editorNumberText(project.otherCost)) }
    // The stored mode is matched by storageValue; an unknown or missing value falls back to
    // CostMode.Amount.
    val generalCostMode = remember(key) {
        mutableStateOf(CostMode.entries.firstOrNull { it.storageValue == project.generalCostMode } ?: CostMode.Amount)
    }
    // Formatted according to the mode at seed time: under Rate a stored 0.07 shows as "7", and
    // under Amount 12.50 shows as "12.5". Changing the mode later does not reformat this text
    // here.
    val generalCostValue = remember(key) {
        mutableStateOf(
            if (generalCostMode.value == CostMode.Rate) {
                editorPercentText(project.generalCostValue)
            } else {
                editorNumberText(project.generalCostValue)
            },
        )
    }
    val cooperationAt = remember(key) { mutableStateOf(project.cooperationAt) }
    val deadlineAt = remember(key) { mutableStateOf(project.deadlineAt) }
    val settlementAt = remember(key) { mutableStateOf(project.settlementAt) }
    // Both holders start from the same template delivery value, one parsed into links and one kept
    // as raw text. The preview uses only one of them, chosen by template.
    val publishLinks = remember(key) { mutableStateOf(parsePublishLinks(project.deliveryValueFor(template))) }
    val generalDeliveryInfo = remember(key) { mutableStateOf(project.deliveryValueFor(template).orEmpty()) }
    val note = remember(key) { mutableStateOf(project.note.orEmpty()) }
    val validationMessage = remember(key) { mutableStateOf<String?>(null) }
    // Unlike its neighbours, this holder is not keyed on the project, so a pending request
    // survives a project change.
    val pendingCategoryManagementLevel = remember { mutableStateOf<Int?>(null) }
    val pendingRestoreStage = remember(key) { mutableStateOf<ProjectStage?>(null) }

    // Only categories of this project's ledger at the given level, active and not deleted, are
    // offered for selection.
    val activePrimary = categories.filter {
        it.ledgerId == project.ledgerId && it.level == 1 && it.isActive && it.deletedAt == null
    }
    val activeSecondary = categories.filter {
        it.ledgerId == project.ledgerId && it.level == 2 && it.isActive && it.deletedAt == null
    }
    // Everything the form holds except the fields submit validates and parses itself.
    val preview = project.copy(
        prContact = contact.value.trim().ifBlank { null },
        creatorAccountId = creatorAccountId.value,
        cooperationAt = cooperationAt.value,
        deadlineAt = deadlineAt.value,
        settlementAt = settlementAt.value,
        note = note.value.trim().ifBlank { null },
        workflowStage = project.workflowStageAfterTimelineEdit(cooperationAt.value, deadlineAt.value, settlementAt.value),
    ).withResolvedCategorySelection(
        primaryCategoryId.value.ifBlank { null },
        secondaryCategoryId.value.ifBlank { null },
        categories,
    ).withDeliveryValueFor(
        template,
        if (template == LedgerTemplate.SelfMedia) {
            // SelfMedia ledgers store the formatted link list. Other templates store the trimmed
            // free text, and a blank text becomes null.
            formatPublishLinks(publishLinks.value)
        } else {
            generalDeliveryInfo.value.trim().ifBlank { null }
        },
    )
    // Recomputed on every recomposition. The amount fields are handed over as raw text through
    // withEditedAmounts, and the receipts are included, so the finance block reflects unsaved
    // edits.
    val finance = ProjectFinance.calculate(
        preview.withEditedAmounts(
            amount.value,
            rebatePercent.value,
            commissionPercent.value,
            otherCost.value,
            generalCostMode.value,
            generalCostValue.value,
        ),
        template,
        receipts,
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(confirmedProjectFormUiPolicy().pageBackgroundArgb))
            .edgeToEdgeScaffoldPadding(padding)
            .testTag("project_editor_screen"),
    ) {
        // An id of 0 marks a deal that has not been saved yet, which selects the create title in
        // place of the edit title.
        UnifiedFixedHeader(
            title = if (project.id == 0L) "新建商单" else "编辑商单",
            onBack = onBack,
        )
        // weight(1f) lets only this middle column scroll, while the header above and the bottom
        // bar below stay fixed.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SmjAppSpacing.space20, vertical = SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The stage strip receives the archived flag and the pendingRestoreStage holder;
            // setting that holder is what opens the restore dialog at the end.
            with(
                InlineStageStripLambda(
                    presentation,
                    project,
                    ProjectStage.fromStorage(project.workflowStage) == ProjectStage.Archived,
                    canEdit,
                    onRestorePaymentState,
                    pendingRestoreStage,
                ),
            ) { invoke() }
            ProjectCompactSection(
                "基础信息",
                listOf(
                    {
                        ProjectCompactTextRow(
                            label = labels.counterparty,
                            value = counterparty.value,
                            onValueChange = { counterparty.value = it },
                            placeholder = "必填",
                        )
                    },
                    {
                        ProjectCompactTextRow(
                            label = labels.projectName,
                            value = projectName.value,
                            onValueChange = { projectName.value = it },
                            placeholder = "必填",
                        )
                    },
                    {
                        ProjectCompactTextRow(
                            label = labels.contact,
                            value = contact.value,
                            onValueChange = { contact.value = it },
                        )
                    },
                ),
            )
            // The slot builder returns a composable lambda that is invoked at once. It is given
            // the function reference requestProjectCategoryManagement, so the confirm-or-navigate
            // choice stays in one place.
            ExecutionContentSlot(
                labels,
                activePrimary,
                projectCategoryDisplayName(project, categories, 1),
                primaryCategoryId,
                presentation,
                onManageCategories,
                pendingCategoryManagementLevel,
                creatorAccounts,
                creatorAccountId,
                ::requestProjectCategoryManagement,
            )()
            CooperationContentSlot(
                labels,
                activeSecondary,
                projectCategoryDisplayName(project, categories, 2),
                secondaryCategoryId,
                presentation,
                onManageCategories,
                pendingCategoryManagementLevel,
                ::requestProjectCategoryManagement,
            )()
            // Shows the live figures from finance above, next to the amount and cost inputs that
            // feed them.
            ProjectEditorFinanceContent(
                labels,
                amount,
                rebatePercent,
                commissionPercent,
                otherCost,
                finance,
                generalCostMode,
                generalCostValue,
            )
            ProjectCompactSection(
                "时间节点",
                listOf(
                    { ProjectEditorCooperationTimeRow(labels, cooperationAt) },
                    { ProjectEditorDeadlineTimeRow(labels, deadlineAt) },
                    { ProjectEditorSettlementTimeRow(settlementAt) },
                ),
            )
            // Receives both the publish-link content and the general delivery content, along with
            // the template.
            with(
                TemplateDetailsLambda(
                    template,
                    labels,
                    projectEditorPublishLinksWrapper {
                        // Passes the name of the currently selected primary category; it is empty
                        // when no active primary category matches the selection.
                        ProjectEditorPublishLinksContent(
                            activePrimary.firstOrNull { it.id == primaryCategoryId.value }?.name.orEmpty(),
                            canEdit,
                            publishLinks,
                        )
                    },
                    projectEditorGeneralDeliveryWrapper {
                        ProjectEditorGeneralDeliveryContent(labels, generalDeliveryInfo)
                    },
                ),
            ) { invoke() }
            ProjectEditorNotesContent(note)
            // These builders also return lambdas that are invoked immediately.
            projectEditorReceiptsSection(presentation, receipts, finance)()
            projectEditorValidationMessage(validationMessage)()
            projectEditorDeleteButton(onDelete, canEdit)()
        }
        // Gets the same holders as the form and the preview. It shares validationMessage, so any
        // error it sets appears in the message row above.
        ProjectEditorScreenContent(
            presentation,
            canEdit,
            counterparty,
            labels,
            projectName,
            amount,
            rebatePercent,
            commissionPercent,
            otherCost,
            generalCostMode,
            generalCostValue,
            onSave,
            preview,
            onBack,
            validationMessage,
            project,
        ).Content()
    }

    // Inline, leaving for category management drops the unsaved form, so it asks first.
    val pendingLevel = pendingCategoryManagementLevel.value
    // The level is read into a local val so the button below still holds it after the holder is
    // cleared.
    if (pendingLevel != null) {
        GlassDialogScaffold(
            title = "离开编辑？",
            onDismiss = { pendingCategoryManagementLevel.value = null },
            actions = {
                GlassDialogTextAction("继续编辑") { pendingCategoryManagementLevel.value = null }
                GlassDialogPrimaryButton(text = "去管理") {
                    // The holder is cleared before navigating, so the dialog is already closed
                    // when category management opens.
                    pendingCategoryManagementLevel.value = null
                    onManageCategories(pendingLevel)
                }
            },
        ) {
            GlassDialogNote("未保存的修改将不会保留。")
        }
    }
    val restoreStage = pendingRestoreStage.value
    // The dialog also needs the callback, so a restore stage set without onRestorePaymentState
    // shows nothing.
    if (restoreStage != null && onRestorePaymentState != null) {
        GlassDialogScaffold(
            title = "恢复项目",
            onDismiss = { pendingRestoreStage.value = null },
            actions = {
                GlassDialogTextAction("取消") { pendingRestoreStage.value = null }
                GlassDialogPrimaryButton(text = "恢复到${stageShortLabel(restoreStage)}") {
                    // The pending stage is cleared before the callback runs, using the
                    // restoreStage value already captured above.
                    pendingRestoreStage.value = null
                    onRestorePaymentState(restoreStage)
                }
            },
        ) {
            GlassDialogNote("项目将从归档恢复到「${stageShortLabel(restoreStage)}」阶段，原收款将撤销。")
        }
    }
}

/**
 * Inline editing asks before leaving for category management; the standalone editor goes straight
 * there.
 */
private fun requestProjectCategoryManagement(
    presentation: ProjectEditorPresentation,
    onManageCategories: (Int) -> Unit,
    pendingCategoryManagementLevel: MutableState<Int?>,
    level: Int,
) {
    if (shouldConfirmDiscardForCategoryManagement(presentation)) {
        pendingCategoryManagementLevel.value = level
    } else {
        // This branch navigates at once with the requested level and leaves the pending holder
        // untouched.
        onManageCategories(level)
    }
}

/** Zero shows as an empty field; other values without trailing zeros, e.g. 12.50 as "12.5". */
private fun editorNumberText(value: Double): String =
    if (value == 0.0) "" else java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()

/** A stored rate shown as a percentage, shifted in decimal so 0.07 shows as "7". */
private fun editorPercentText(rate: Double): String =
    editorNumberText(java.math.BigDecimal.valueOf(rate).movePointRight(2).toDouble())
