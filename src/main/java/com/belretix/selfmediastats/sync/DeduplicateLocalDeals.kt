/*
 * Lets CloudSyncRepository callers trigger deal deduplication, which is handled entirely by its
 * dealRepository.
 */
package com.belretix.selfmediastats.sync

/** 按业务键对本地交易记录去重 */
suspend fun CloudSyncRepository.deduplicateLocalDeals() {
    dealRepository.deduplicateLocalDealsByBusinessKey()
}
