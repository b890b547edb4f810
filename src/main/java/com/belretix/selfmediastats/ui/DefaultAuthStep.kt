/*
 * Enumerates four auth steps: entry, other-phone captcha, other-phone SMS, and password.
 */
package com.belretix.selfmediastats.ui

enum class DefaultAuthStep {
    Entry,
    OtherPhoneCaptcha,
    OtherPhoneSms,
    Password
}
