package com.belretix.selfmediastats.account

// Variants identify callback channels and are not themselves login outcomes.
enum class AliyunNumberAuthCallbackChannel {
    /**
     * The lowercased name appears in diagnostic text, so renaming changes logs.
     */
    Success,
    Failure,
}
