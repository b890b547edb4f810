/*
 * Checks that applyFilters narrows a list of deals by query, platform, settlement month, script
 * status and settlement status, and that archived deals show up only when showArchivedOnly asks
 * for them.
 */
package com.belretix.selfmediastats.domain

import com.belretix.selfmediastats.data.Deal
import java.time.Instant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class DealFiltersTest {
    private val nike = Deal(brand = "Nike", publishChannel = "小红书", settlementStatus = "否", settlementDate = LocalDate.of(2024, 3, 5), scriptStatus = "未完成")
    private val adidas = Deal(brand = "Adidas", product = "Shoe", publishChannel = "抖音", settlementStatus = "是", settlementDate = LocalDate.of(2024, 4, 1))
    private val blankStatus = Deal(brand = "Puma", settlementStatus = null)
    private val archived = Deal(brand = "nike archive", archivedAt = Instant.parse("2024-05-01T00:00:00Z"))
    /**
     * Every expected result below keeps this input order.
     */
    private val deals = listOf(nike, adidas, blankStatus, archived)

    @Test
    fun filtersCombineAndHideArchivedUnlessAsked() {
        // Empty filters drop only the archived deal.
        assertEquals(listOf(nike, adidas, blankStatus), deals.applyFilters(DealFilters()))
        // The padded upper-case query still matches "Nike"; "nike archive" would match too, but it
        // stays hidden because it is archived.
        assertEquals(listOf(nike), deals.applyFilters(DealFilters(query = "  NIKE ")))
        assertEquals(listOf(adidas), deals.applyFilters(DealFilters(query = "shoe")))
        assertEquals(listOf(archived), deals.applyFilters(DealFilters(query = "nike", showArchivedOnly = true)))
        assertEquals(listOf(nike), deals.applyFilters(DealFilters(platform = "小红")))
        assertEquals(listOf(adidas), deals.applyFilters(DealFilters(settlementMonth = "2024-04")))
        assertEquals(listOf(nike), deals.applyFilters(DealFilters(showIncompleteOnly = true)))
        // Both "否" and a null settlementStatus count as unsettled; "是" does not.
        assertEquals(listOf(nike, blankStatus), deals.applyFilters(DealFilters(showUnsettledOnly = true)))
    }
}
