/*
 * Carries a delivery instant, preformatted remaining days, hours and minutes, and a past-delivery
 * flag.
 */
package com.belretix.selfmediastats.domain

import java.time.Instant

data class DeliveryCountdownState(
    val deliveryAt: Instant,
    val days: String,
    val hours: String,
    val minutes: String,
    val isAfterDelivery: Boolean,
)
