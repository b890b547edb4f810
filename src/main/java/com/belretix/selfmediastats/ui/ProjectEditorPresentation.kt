/*
 * Names two presentation modes for the project editor: standalone or inline detail.
 */
package com.belretix.selfmediastats.ui

enum class ProjectEditorPresentation {
    Standalone,
    InlineDetail,
}
