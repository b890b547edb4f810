/*
 * Loads the membership catalog through the cloud sync HTTP API. It suspends, so call it from a
 * coroutine.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipCatalog
import com.belretix.selfmediastats.sync.HttpCloudSyncApi

private class MembershipCatalogFetcher(
    private val api: HttpCloudSyncApi,
) {
    suspend operator fun invoke(): MembershipCatalog = api.catalog()
}
