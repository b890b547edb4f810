/*
 * Drives the device-lock settings page, whose configuration is read from an AppLockStore built on
 * the application context. The page collects the manager's config flow into Compose state. It
 * keeps two local values: whether the PIN form is open, and the latest message. The scope, manager
 * and state holders are handed to the item builders, which make up the hero switch, the PIN form,
 * the password section and the message card. The small setters are plain writers for those two
 * values, and SecurityLockPinSetupJob wraps setDigitalPasswordLock as a suspend function object.
 * DigitalPasswordSetupScreen is the PIN form, holding its two entries and reporting the PIN
 * through onSubmit.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.belretix.selfmediastats.security.AppLockConfig
import com.belretix.selfmediastats.security.AppLockManager
import com.belretix.selfmediastats.security.AppLockStore
import com.belretix.selfmediastats.security.securityLockSwitchChecked
import kotlinx.coroutines.CoroutineScope

/**
 * The device lock: the switch that starts PIN setup or clears the lock, the PIN form, the password
 * rows once the lock is on, and the notes with the latest message. The lock lives in this device's
 * AppLockStore only.
 */
@Composable
fun SecurityLockCenterScreen(
    padding: PaddingValues,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Rebuilt only when the context changes. The store gets the application context, so it does
    // not keep the activity alive.
    val appLockManager = remember(context) { AppLockManager(AppLockStore(context.applicationContext)) }
    // Until the store's flow first emits, the page renders a default AppLockConfig.
    val configState = appLockManager.config.collectAsState(initial = AppLockConfig())
    // Work launched from this scope is cancelled when the page leaves composition.
    val scope = rememberCoroutineScope()
    // Both values use plain remember, so they survive recomposition but reset when the activity is
    // recreated.
    val showPasswordSetupState = remember { mutableStateOf(false) }
    val lockMessageState = remember { mutableStateOf<String?>(null) }
    // The switch state is derived on every recomposition from the stored config and whether the
    // PIN form is open; it is not stored separately.
    val switchChecked = securityLockSwitchChecked(securityConfig(configState), showPasswordSetupState.value)

    UnifiedMineScaffold(title = "设备锁", padding = padding, onBack = onBack) {
        SecurityLockHeroItem(
            switchChecked,
            configState,
            scope,
            appLockManager,
            showPasswordSetupState,
            lockMessageState,
        )
        // The PIN form item exists only while the form is open.
        if (showPasswordSetupState.value) {
            item { SecurityLockPasswordSetupItem(scope, appLockManager, showPasswordSetupState, lockMessageState)(this) }
        }
        // The password rows appear only once the stored config says the lock is enabled.
        if (securityConfig(configState).enabled) {
            SecurityPasswordSection(showPasswordSetupState)
        }
        // The message card is always the last item, whether or not a message is set.
        item { SecurityLockMessageCard(lockMessageState)(this) }
    }
}

/**
 * The lock configuration as last read from the store.
 */
internal fun securityConfig(configState: State<AppLockConfig>): AppLockConfig = configState.value

internal fun setShowPasswordSetup(showPasswordSetupState: MutableState<Boolean>, show: Boolean) {
    showPasswordSetupState.value = show
}

internal fun setLockMessage(lockMessageState: MutableState<String?>, message: String?) {
    lockMessageState.value = message
}

/**
 * Saves the PIN as the device lock, launched from the setup form.
 */
internal class SecurityLockPinSetupJob(
    private val manager: AppLockManager,
    private val pin: String,
    private val showPasswordSetup: MutableState<Boolean>,
    private val lockMessage: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The class's type, suspend (CoroutineScope) -> Unit, is the same function type as the block
     * CoroutineScope.launch takes, so an instance can be passed straight to launch.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        setDigitalPasswordLock(manager, pin, showPasswordSetup, lockMessage)
    }
}

/**
 * The PIN form: 4 to 12 digits, typed twice. Submitting is possible only when both entries match.
 */
@Composable
fun DigitalPasswordSetupScreen(
    onSubmit: (String) -> Unit,
) {
    // Both entries live only in this form and reset when it leaves composition.
    val pinState = remember { mutableStateOf("") }
    val confirmPinState = remember { mutableStateOf("") }
    val pin = pinState.value
    val confirmPin = confirmPinState.value
    // There is no mismatch warning while the confirmation is empty, so the warning appears only
    // once the second entry has started.
    val mismatch = confirmPin.isNotEmpty() && confirmPin != pin
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SmjAppRadii.card),
        color = SmjAppColors.backgroundSurface,
    ) {
        Column(
            modifier = Modifier.padding(SmjAppSpacing.space16),
            verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space12),
        ) {
            Text("设置本机数字密码", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.cardTitle)
            Column(modifier = Modifier.testTag("digital_password_pin")) {
                DigitalPasswordSetupPinFieldContent(pinState)()
            }
            Column(modifier = Modifier.testTag("digital_password_confirm")) {
                DigitalPasswordSetupConfirmPinFieldContent(confirmPinState)()
            }
            if (mismatch) {
                Text("两次输入的数字密码不一致", color = unifiedDanger, style = SmjAppTextStyles.caption)
            }
            // Enabled only for 4 to 12 characters with both entries equal. For example, 1234 typed
            // twice enables it, while 123 typed twice, or 1234 against 1235, does not. This check
            // counts characters only.
            Button(
                onClick = { onSubmit(pin) },
                enabled = pin.length in 4..12 && pin == confirmPin,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SmjAppSizes.touchTarget)
                    .testTag("digital_password_submit"),
                shape = RoundedCornerShape(SmjAppRadii.control),
                colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
            ) {
                Text("保存数字密码", style = SmjAppTextStyles.label)
            }
        }
    }
}

/**
 * Placeholder builders for the two PIN fields.
 */
internal fun digitalPasswordPinPlaceholder(): @Composable () -> Unit = {
    Text("输入 4-12 位数字密码")
}

internal fun digitalPasswordConfirmPinPlaceholder(): @Composable () -> Unit = {
    Text("再次输入数字密码")
}
