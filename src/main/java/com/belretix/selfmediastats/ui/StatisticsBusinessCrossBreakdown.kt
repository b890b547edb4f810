/*
 * Looks up the rows for the opposite dimension of a selection: a platform gives its brands, and a
 * brand gives its platforms.
 */
package com.belretix.selfmediastats.ui

data class StatisticsBusinessCrossBreakdown(
    val brandsByPlatform: Map<String, List<AnnualBusinessBreakdownRow>> = emptyMap(),
    val platformsByBrand: Map<String, List<AnnualBusinessBreakdownRow>> = emptyMap(),
) {
    fun rowsFor(
        selectedDimension: AnnualBusinessDimension,
        selectedName: String,
    ): List<AnnualBusinessBreakdownRow> {
        val source = when (selectedDimension) {
            AnnualBusinessDimension.Platform -> brandsByPlatform
            AnnualBusinessDimension.Brand -> platformsByBrand
        }
        // 按规范化后的名称匹配，原始名称本身不做修改。
        val normalizedName = normalizedStatisticsBusinessName(selectedName)
        // Every key whose normalized name matches is merged into the result. Sorting by raw key
        // fixes the order of rows passed to coalescing. With no match, the list passed in is
        // empty.
        return coalescedStatisticsBusinessRows(
            source.entries
                .asSequence()
                .filter { (name, _) -> normalizedStatisticsBusinessName(name) == normalizedName }
                .sortedBy { (name, _) -> name }
                .flatMap { (_, rows) -> rows.asSequence() }
                .toList(),
        )
    }
}
