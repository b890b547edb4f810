/*
 * Declares the opportunity service calls. list and detail take no token, while favorites, quota,
 * submissions, submitted ids, card profile and card submission each take an access token. Paged
 * calls default to an empty query, no cursor and 20 items.
 */
package com.belretix.selfmediastats.opportunities

interface OpportunityApi {
    suspend fun list(query: String = "", cursor: String? = null, limit: Int = 20): OpportunityPage
    suspend fun detail(id: String): Opportunity
    suspend fun addFavorite(accessToken: String, id: String)
    suspend fun removeFavorite(accessToken: String, id: String)
    suspend fun favorites(accessToken: String): List<Opportunity>
    suspend fun quota(accessToken: String): OpportunityQuota
    suspend fun submissions(
        accessToken: String,
        query: String = "",
        cursor: String? = null,
        limit: Int = 20,
    ): OpportunitySubmissionPage
    suspend fun submittedIds(accessToken: String): Set<String>
    suspend fun cardProfile(accessToken: String): OpportunityCard
    suspend fun submitCard(
        accessToken: String,
        id: String,
        platformAccounts: List<OpportunityPlatformAccount>,
        card: OpportunityCard? = null,
    ): OpportunitySubmissionResult
}
