/*
 * Bundles a scale, a vertical offset in dp and an alpha as one motion target.
 */
package com.belretix.selfmediastats.ui

data class LedgerPersonaMotionTarget(
    val scale: Float,
    val translationYDp: Float,
    val alpha: Float
)
