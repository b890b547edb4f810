package com.belretix.selfmediastats.sync

suspend fun CloudSyncRepository.replaceLocalWithRemoteRecords(records: List<CloudRecordEnvelope>, ownerUserId: String) {
    // Only reached when the repository has a database (replaceLocalWithRemote checks it first).
    replaceLocalWithTypedRemote(database!!, records, ownerUserId)
}
