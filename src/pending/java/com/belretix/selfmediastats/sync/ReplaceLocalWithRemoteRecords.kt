package com.belretix.selfmediastats.sync

suspend fun CloudSyncRepository.replaceLocalWithRemoteRecords(records: List<CloudRecordEnvelope>, ownerUserId: String) {
    // The database is passed unchecked, including when it is null.
    replaceLocalWithTypedRemote(database, records, ownerUserId)
}
