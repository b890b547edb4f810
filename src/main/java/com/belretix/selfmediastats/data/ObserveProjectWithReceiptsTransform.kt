/*
 * Pairs a project with its receipts, yielding null when there is no project.
 */
package com.belretix.selfmediastats.data

private class ObserveProjectWithReceiptsTransform {
    suspend operator fun invoke(project: Deal?, receipts: List<Receipt>): ProjectWithReceipts? =
        project?.let { ProjectWithReceipts(it, receipts) }
}
