/*
 * Pushes the current animator duration scale into a Compose float state each time this content
 * observer fires.
 */
package com.belretix.selfmediastats.ui

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import androidx.compose.runtime.MutableFloatState

// Re-reads the animator duration scale whenever the observed setting changes.
class AppMotionPolicyObserver internal constructor(
    private val context: Context,
    private val scale: MutableFloatState,
    handler: Handler,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        // selfChange is ignored, and every callback re-reads the setting; writing floatValue makes
        // readers of this state recompose with the new scale.
        scale.floatValue = readAnimatorDurationScale(context)
    }
}
