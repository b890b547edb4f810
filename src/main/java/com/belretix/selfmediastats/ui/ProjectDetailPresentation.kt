/*
 * Models the detail page as a two-state machine whose next state depends only on the event.
 */
package com.belretix.selfmediastats.ui

/**
 * 详情页在查看态与编辑态之间的明确状态机。
 */
enum class ProjectDetailPresentation {
    View,
    Edit,
    ;

    /**
     * The receiver is ignored, so View with Saved gives View and Edit with EditRequested stays
     * Edit.
     */
    fun transition(
        event: ProjectDetailEditEvent,
    ): ProjectDetailPresentation =
        when (event) {
            ProjectDetailEditEvent.EditRequested -> Edit
            ProjectDetailEditEvent.Cancelled,
            ProjectDetailEditEvent.Saved,
            ProjectDetailEditEvent.SystemBack,
            -> View
        }
}

/**
 * True only for InlineDetail, the same test usesProjectDetailBodyScaffold makes.
 */
fun shouldConfirmDiscardForCategoryManagement(
    presentation: ProjectEditorPresentation,
): Boolean =
    presentation == ProjectEditorPresentation.InlineDetail
