/*
 * Delegates straight to the cloud sync API for a page of membership records, passing no paging
 * arguments.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipRecordsPage
import com.belretix.selfmediastats.sync.HttpCloudSyncApi

suspend fun fetchMembershipRecordsPage(api: HttpCloudSyncApi): MembershipRecordsPage = api.membershipRecords()
