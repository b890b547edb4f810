/*
 * Delegates directly to the cloud sync API for the new-user Pro offer.
 */
package com.belretix.selfmediastats.ui

import com.belretix.selfmediastats.membership.NewUserProOffer
import com.belretix.selfmediastats.sync.HttpCloudSyncApi

suspend fun fetchNewUserOffer(api: HttpCloudSyncApi): NewUserProOffer = api.newUserProOffer()
