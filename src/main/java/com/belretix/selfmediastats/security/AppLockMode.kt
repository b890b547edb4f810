/*
 * Lock modes, with only the digital password mode defined.
 */
package com.belretix.selfmediastats.security

enum class AppLockMode {
    DigitalPassword
}
