/*
 * Passes the remote deals unchanged to the deal repository, which replaces the local ones.
 */
package com.belretix.selfmediastats.sync

import com.belretix.selfmediastats.data.Deal

suspend fun CloudSyncRepository.replaceLocalDeals(remoteDeals: List<Deal>) {
    dealRepository.replaceLocalDealsFromRemote(remoteDeals)
}
