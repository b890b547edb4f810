/*
 * Declares the suspending remote sync contract: full bootstrap, incremental pull from an optional
 * since cursor, and push of local changes. Each exists for deal envelopes and again for generic
 * record envelopes, alongside remote preview, clearing and ledger policy calls.
 */
package com.belretix.selfmediastats.sync

import java.io.UnsupportedEncodingException
import org.json.JSONException

interface CloudSyncApi {
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    suspend fun bootstrap(): List<CloudDealEnvelope>

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    suspend fun pull(since: String?): List<CloudDealEnvelope>

    @Throws(JSONException::class)
    suspend fun push(changes: List<CloudDealEnvelope>): List<CloudDealEnvelope>

    suspend fun previewRemoteDeals(): CloudSyncPreview

    @Throws(JSONException::class)
    suspend fun clearRemoteDeals(): CloudSyncClearResult

    /**
     * The V2 calls mirror the deal calls above but carry CloudRecordEnvelope lists.
     */
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    suspend fun bootstrapV2(): List<CloudRecordEnvelope>

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    suspend fun pullV2(since: String?): List<CloudRecordEnvelope>

    @Throws(JSONException::class)
    suspend fun pushV2(changes: List<CloudRecordEnvelope>): List<CloudRecordEnvelope>

    suspend fun getLedgerPolicy(): RemoteLedgerPolicy

    /**
     * Returns a nullable policy, unlike getLedgerPolicy.
     */
    suspend fun setDefaultLedger(ledgerId: String): RemoteLedgerPolicy?

    @Throws(JSONException::class)
    suspend fun selectEditableLedger(ledgerId: String): RemoteLedgerPolicy?
}
