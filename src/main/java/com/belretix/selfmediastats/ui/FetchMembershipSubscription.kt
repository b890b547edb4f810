/*
 * Delegates to the cloud sync API; a null result, meaning no subscription, reaches callers
 * unchanged.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.MembershipSubscription
import com.belretix.selfmediastats.sync.HttpCloudSyncApi

suspend fun fetchMembershipSubscription(api: HttpCloudSyncApi): MembershipSubscription? = api.subscription()
