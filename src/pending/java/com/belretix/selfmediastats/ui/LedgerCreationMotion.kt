/*
 * Gives ledger creation's motion targets and durations from an AppMotionPolicy. A persona scales
 * to 1.36 and shifts 18 along x only when it is selected and transforms are enabled; its label
 * always stays fully opaque.
 */
package com.belretix.selfmediastats.ui

object LedgerCreationMotion {
    private const val TemplateSelectionMillis = 320

    fun personaTarget(
        selected: Boolean,
        motion: AppMotionPolicy
    ): LedgerPersonaMotionTarget {
        return LedgerPersonaMotionTarget(
            scale = if (selected && motion.transformsEnabled) 1.36f else 1f,
            translationX = if (selected && motion.transformsEnabled) 18f else 0f,
            labelAlpha = 1f
        )
    }

    fun personaTransitionMillis(motion: AppMotionPolicy): Int {
        // With transforms on, the persona transition takes the fixed 320 ms; otherwise it uses the
        // policy's stateMillis. Placeholders reuse the policy's state and quick-exit durations.
        return if (motion.transformsEnabled) {
            TemplateSelectionMillis
        } else {
            motion.stateMillis
        }
    }

    fun placeholderEnterMillis(motion: AppMotionPolicy): Int {
        return motion.stateMillis
    }

    fun placeholderExitMillis(motion: AppMotionPolicy): Int {
        return motion.quickExitMillis
    }
}
