/*
 * Shows DigitalPasswordSetupScreen and turns each submitted PIN into a coroutine on the given
 * scope that runs SecurityLockPinSetupJob with the manager and the shared setup and message
 * states.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belretix.selfmediastats.security.AppLockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SecurityLockPasswordSetupItem(
    private val scope: CoroutineScope,
    private val manager: AppLockManager,
    private val showPasswordSetup: MutableState<Boolean>,
    private val lockMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Keyed on scope and manager, so the callback keeps its identity across recompositions and
        // is rebuilt only when either changes.
        val onSubmit: (String) -> Unit = remember(scope, manager) {
            { pin: String ->
                scope.launch(block = SecurityLockPinSetupJob(manager, pin, showPasswordSetup, lockMessage))
            }
        }
        DigitalPasswordSetupScreen(onSubmit)
    }
}
