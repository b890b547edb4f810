/*
 * Pairs a sub-screen value with its stack depth and an animation key.
 */
package com.belretix.selfmediastats.ui

internal data class SubScreenFrame<T>(
    val screen: T,
    val depth: Int,
    val animationKey: String,
)
