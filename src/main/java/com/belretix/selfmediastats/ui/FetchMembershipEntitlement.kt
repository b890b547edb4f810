/*
 * Delegates directly to the cloud sync API's entitlement call and returns its result as is.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipEntitlement
import com.belretix.selfmediastats.sync.HttpCloudSyncApi

suspend fun fetchMembershipEntitlement(api: HttpCloudSyncApi): MembershipEntitlement = api.entitlement()
