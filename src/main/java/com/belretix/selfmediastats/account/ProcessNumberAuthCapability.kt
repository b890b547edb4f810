/*
 * Shares one NumberAuthCapabilityGuard instance across the whole process.
 */
package com.belretix.selfmediastats.account

object ProcessNumberAuthCapability {
    val guard: NumberAuthCapabilityGuard = NumberAuthCapabilityGuard()
}
