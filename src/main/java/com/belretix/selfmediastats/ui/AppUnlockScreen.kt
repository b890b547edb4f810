/*
 * Locks the app behind a PIN gate and lets a forgotten PIN be bypassed with the account password.
 * AppUnlockGate reads the lock config from an AppLockManager over AppLockStore and keeps an
 * unlocked flag in memory. It clears that flag when the app stops and the config asks for it, and
 * draws AppUnlockScreen only while the lock is ready and the flag is false. AppUnlockScreen
 * switches between a PIN view and an account-password view. Both views hand their input to suspend
 * helpers in coroutines and share the busy flag, the message states and the unlocked flag with
 * them, so the gate opens once a helper sets that flag.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.belretix.selfmediastats.account.AuthRepository
import com.belretix.selfmediastats.security.AppLockConfig
import com.belretix.selfmediastats.security.AppLockManager
import com.belretix.selfmediastats.security.AppLockStore
import com.belretix.selfmediastats.security.shouldLockAfterLeavingForeground
import com.belretix.selfmediastats.security.remainingAppLockAttempts
import com.belretix.selfmediastats.security.remainingAppLockCooldownSeconds
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The gate shown while the device lock is set and the app is locked. The PIN is checked with
 * verifyAppUnlockInput; a forgotten PIN can be replaced by the account password
 * (submitAppUnlockAccountPassword), which clears the local lock. isAppUnlocked turns true on
 * success.
 */
@Composable
internal fun AppUnlockScreen(
    appLockManager: AppLockManager,
    authRepository: AuthRepository?,
    authFlowStateHolder: AuthFlowViewModel,
    androidId: String,
    deviceName: String,
    isAppUnlocked: MutableState<Boolean>,
) {
    // Verification coroutines run in this scope, so they are cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Until the manager emits, a default AppLockConfig stands in, and the cooldown and attempt
    // texts below are computed from it.
    val config = appLockManager.config.collectAsState(initial = AppLockConfig()).value
    // All form state is held with remember, so switching between the PIN and account views keeps
    // typed text and messages.
    val appUnlockDestination = remember { mutableStateOf(AppUnlockDestination.Pin) }
    val appUnlockMessage = remember { mutableStateOf<String?>(null) }
    val appUnlockLocalBusy = remember { mutableStateOf(false) }
    val appUnlockAccountServiceMessage = remember { mutableStateOf<String?>(null) }
    // Passed to submitAppUnlockAccountPassword; any change of its value restarts the effect that
    // clears the password field.
    val appUnlockAccountFailureKey = remember { mutableIntStateOf(0) }
    val appUnlockAccountPasswordError = remember { mutableStateOf<String?>(null) }
    val pin = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    // The clock is read again every second while a cooldown runs, so the countdown moves.
    val now = remember { mutableStateOf(Instant.now()) }
    // Zero when no cooldown is running; this value gates the submit button and picks the notice
    // text.
    val cooldownSeconds = remainingAppLockCooldownSeconds(config, now.value)
    // Keyed on lockedUntil, so a new lockout restarts the countdown. The loop ends on its own once
    // the remaining time reaches zero; a 30-second lockout ticks about 30 times.
    LaunchedEffect(config.lockedUntil) {
        now.value = Instant.now()
        while (remainingAppLockCooldownSeconds(config, now.value) > 0) {
            delay(1_000)
            now.value = Instant.now()
        }
    }
    // Each rejected account password empties the field.
    LaunchedEffect(appUnlockAccountFailureKey.intValue) {
        // The check against zero keeps the first run, when the counter is still 0, from wiping the
        // field.
        if (appUnlockAccountFailureKey.intValue > 0) password.value = ""
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SmjAppColors.backgroundApp)
            .padding(horizontal = SmjAppSpacing.space24, vertical = 96.dp)
            .testTag("app_unlock_screen"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SmjAppSpacing.space16),
    ) {
        Icon(
            imageVector = SmjAppIcons.lock,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = SmjAppColors.actionPrimary,
        )
        when (appUnlockDestination.value) {
            AppUnlockDestination.Pin -> {
                Text("输入数字密码解锁", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle)
                OutlinedTextField(
                    value = pin.value,
                    onValueChange = { value -> pin.value = value.filter(Char::isDigit).take(12) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("app_unlock_pin"),
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                // An active cooldown wins over the attempt count, which wins over the last helper
                // message. With failedAttempts 2 and no cooldown, the remaining-attempt text is
                // shown and appUnlockMessage stays hidden.
                val notice = when {
                    cooldownSeconds > 0 -> "尝试次数过多，请 $cooldownSeconds 秒后再试"
                    config.failedAttempts > 0 ->
                        "数字密码错误，还可尝试 ${remainingAppLockAttempts(config, now.value)} 次"
                    else -> appUnlockMessage.value
                }
                notice?.let { Text(it, color = unifiedDanger, style = SmjAppTextStyles.caption) }
                // Enabled only for at least 4 digits, no running verification and no cooldown. The
                // PIN is copied and the field cleared before the coroutine starts. The busy flag
                // set here is passed to verifyAppUnlockInput together with the message and unlock
                // states.
                Button(
                    onClick = {
                        val input = pin.value
                        pin.value = ""
                        appUnlockLocalBusy.value = true
                        scope.launch {
                            verifyAppUnlockInput(
                                appLockManager,
                                input,
                                isAppUnlocked,
                                appUnlockMessage,
                                appUnlockLocalBusy,
                            )
                        }
                    },
                    enabled = pin.value.length >= 4 && !appUnlockLocalBusy.value && cooldownSeconds == 0L,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SmjAppSizes.touchTarget)
                        .testTag("app_unlock_submit"),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
                ) { Text("解锁") }
                // Switching views changes only the destination; neither field nor any message is
                // cleared.
                TextButton(onClick = { appUnlockDestination.value = AppUnlockDestination.Account }) {
                    Text("忘记数字密码？使用账号密码解锁")
                }
            }
            AppUnlockDestination.Account -> {
                Text("验证账号密码", color = SmjAppColors.textPrimary, style = SmjAppTextStyles.sectionTitle)
                Text(
                    "验证通过后将清除本机数字密码。",
                    color = SmjAppColors.textSecondary,
                    style = SmjAppTextStyles.caption,
                )
                // Any edit clears the field-level error, so the error state disappears as soon as
                // the user retypes.
                OutlinedTextField(
                    value = password.value,
                    onValueChange = {
                        password.value = it
                        appUnlockAccountPasswordError.value = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("app_unlock_account_password"),
                    singleLine = true,
                    isError = appUnlockAccountPasswordError.value != null,
                    visualTransformation = if (passwordVisible.value) {
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    trailingIcon = AccountUnlockPasswordVisibilityButton(appUnlockLocalBusy.value, passwordVisible),
                )
                (appUnlockAccountPasswordError.value ?: appUnlockAccountServiceMessage.value)?.let {
                    // A field error takes precedence over the service message when both are set.
                    Text(it, color = unifiedDanger, style = SmjAppTextStyles.caption)
                }
                // The service message is cleared before each attempt. The finally block resets the
                // busy flag even when the helper throws or the coroutine is cancelled, so the
                // button cannot stay disabled.
                Button(
                    onClick = {
                        appUnlockLocalBusy.value = true
                        appUnlockAccountServiceMessage.value = null
                        scope.launch {
                            try {
                                submitAppUnlockAccountPassword(
                                    authFlowStateHolder,
                                    authRepository,
                                    password.value,
                                    androidId,
                                    deviceName,
                                    appLockManager,
                                    appUnlockAccountServiceMessage,
                                    isAppUnlocked,
                                    appUnlockDestination,
                                    appUnlockMessage,
                                    appUnlockAccountFailureKey,
                                    appUnlockAccountPasswordError,
                                )
                            } finally {
                                appUnlockLocalBusy.value = false
                            }
                        }
                    },
                    enabled = password.value.isNotEmpty() && !appUnlockLocalBusy.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SmjAppSizes.touchTarget),
                    shape = RoundedCornerShape(SmjAppRadii.control),
                    colors = ButtonDefaults.buttonColors(containerColor = SmjAppColors.actionPrimary),
                ) { Text("验证并解锁") }
                // Returning to the PIN view keeps whatever the password field holds.
                TextButton(onClick = { appUnlockDestination.value = AppUnlockDestination.Pin }) {
                    Text("返回数字密码解锁")
                }
            }
        }
    }
}

/**
 * The device lock's gate: with a PIN set, the app starts locked and locks again each time it
 * leaves the foreground (离开即锁). Shows the unlock screen while locked and says so.
 */
@Composable
internal fun AppUnlockGate(
    authRepository: AuthRepository?,
    authFlowStateHolder: AuthFlowViewModel,
    androidId: String,
    deviceName: String,
): Boolean {
    val context = LocalContext.current
    // Remembered per context; the store is given the application context rather than the
    // composition's context.
    val appLockManager = remember(context) { AppLockManager(AppLockStore(context.applicationContext)) }
    // Null until the store is read.
    val config = appLockManager.config.collectAsState(initial = null).value
    // Starts false, so with a ready lock the app opens locked; the flag lives only in memory.
    val isAppUnlocked = remember { mutableStateOf(false) }
    // On each stop, the flag is cleared only when the config is loaded and
    // shouldLockAfterLeavingForeground allows it; a null config never relocks.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        if (config != null && shouldLockAfterLeavingForeground(config)) isAppUnlocked.value = false
    }
    // Without a lock the app counts as unlocked, so a lock set while it is open does not lock it at once.
    LaunchedEffect(config?.isLocalLockReady) {
        // Only a loaded config whose lock is not ready sets the flag; a null config leaves it
        // untouched.
        if (config?.isLocalLockReady == false) isAppUnlocked.value = true
    }
    // While the config is still null, locked is false, so nothing is held back before the store is
    // read.
    val locked = config?.isLocalLockReady == true && !isAppUnlocked.value
    if (locked) AppUnlockScreen(appLockManager, authRepository, authFlowStateHolder, androidId, deviceName, isAppUnlocked)
    // The lock state is returned so the caller can decide what to draw alongside the unlock
    // screen.
    return locked
}
