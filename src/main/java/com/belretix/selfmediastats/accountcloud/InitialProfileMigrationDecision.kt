/*
 * Enumerates three choices: use the cloud profile, upload the local one, or keep it empty.
 */
package com.belretix.selfmediastats.accountcloud

enum class InitialProfileMigrationDecision {
    UseCloud,
    UploadLocal,
    KeepEmpty,
}
