/*
 * Immutable snapshot of registration progress and entered values; the data class copy method can
 * derive updated states.
 */
package com.belretix.selfmediastats.ui

/**
 * Defaults start at the RegisterPhone step with empty strings and zero retrySeconds.
 */
data class DefaultRegistrationState(
    val step: DefaultAuthStep = DefaultAuthStep.RegisterPhone,
    val phone: String = "",
    val captchaId: String = "",
    val captchaAnswer: String = "",
    val verificationCode: String = "",
    val challengeId: String = "",
    val maskedPhone: String = "",
    val password: String = "",
    val confirmation: String = "",
    val registrationToken: String = "",
    val retrySeconds: Int = 0
)
