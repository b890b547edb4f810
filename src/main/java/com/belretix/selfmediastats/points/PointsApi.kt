/*
 * Suspend calls for the points center: fetching the summary, paging the ledger, checking in,
 * claiming tasks and redeeming products.
 */
package com.belretix.selfmediastats.points

import org.json.JSONException

interface PointsApi {
    suspend fun pointsSummary(): PointsSummary

    @Throws(JSONException::class)
    suspend fun markFirstImportCompleted(importId: String): PointsActionResult
    /**
     * The first page is fetched with a null cursor, with 50 entries by default.
     */
    suspend fun pointsLedger(cursor: String? = null, limit: Int = 50): PointsLedgerPage
    suspend fun checkIn(): PointsActionResult
    suspend fun claimPointsTask(code: String, idempotencyKey: String): PointsActionResult
    suspend fun redeemPointsProduct(productId: String, idempotencyKey: String): PointsRedemptionResult
}
