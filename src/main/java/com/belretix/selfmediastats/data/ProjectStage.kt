/*
 * Maps each project stage to a stored string. Each stage also has a "manual_"-prefixed form, and a
 * separate restored value reads back as InProgress.
 */
package com.belretix.selfmediastats.data

enum class ProjectStage(val storageValue: String) {
    Confirmed("confirmed"),
    InProgress("in_progress"),
    ExecutionCompleted("execution_completed"),
    Payment("payment"),
    Archived("archived");

    val manualStorageValue: String
        get() = MANUAL_STORAGE_PREFIX + storageValue

    companion object {
        private const val MANUAL_STORAGE_PREFIX = "manual_"
        const val RESTORED_IN_PROGRESS_STORAGE_VALUE = "restored_in_progress"

        /**
         * Only the restored constant and prefixed forms of existing stages match, so "manual_foo"
         * returns false.
         */
        fun isManualStorageValue(value: String): Boolean =
            value == RESTORED_IN_PROGRESS_STORAGE_VALUE ||
                (value.startsWith(MANUAL_STORAGE_PREFIX) && entries.any { it.manualStorageValue == value })

        /**
         * Unknown or empty strings fall back to Confirmed, while "manual_payment" yields Payment.
         */
        fun fromStorage(value: String): ProjectStage {
            if (value == RESTORED_IN_PROGRESS_STORAGE_VALUE) return InProgress
            return entries.firstOrNull { it.storageValue == value || it.manualStorageValue == value } ?: Confirmed
        }
    }
}
