/*
 * Holds the Compose state behind login, phone-code login, password reset, phone rebind and account
 * deletion, and runs each network step as one coroutine per AuthOperation key. launchAuthOperation
 * lets only one job per key run at a time and publishes a busy flag the UI can read. Default-login
 * screen state changes only through reduceDefaultLoginState, which returns a new state plus an
 * optional effect. The leave* methods first cancel the jobs of their flow, then reset that flow's
 * fields to their initial values.
 */
package com.belretix.selfmediastats.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belretix.selfmediastats.account.AccountDeletionCompletion
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AuthFlowViewModel : ViewModel() {
    /**
     * Job registered per operation; its entry is removed only by that job's own finally block.
     */
    private val operationJobs = mutableMapOf<AuthOperation, Job>()
    /**
     * Counter raised on every launch, so a finishing job can tell whether it is still the latest
     * run of its key.
     */
    private val operationGenerations = mutableMapOf<AuthOperation, Long>()
    /**
     * Snapshot map so composables reading isAuthOperationBusy recompose when a flag flips.
     */
    private val operationBusy = mutableStateMapOf<AuthOperation, Boolean>()
    /**
     * Last non-null message forwarded by syncExternalDefaultLoginMessage, used to skip repeats.
     */
    private var observedExternalDefaultLoginMessage: String? = null

    val showPasswordReset = mutableStateOf(false)
    val passwordResetCompletionPending = mutableStateOf(false)
    val launchAuthMessage = mutableStateOf<String?>(null)
    val accountOperationMessage = mutableStateOf<String?>(null)
    val defaultAuthState = mutableStateOf(DefaultLoginUiState())
    val phone = mutableStateOf("")
    val loginPassword = mutableStateOf("")
    val captchaId = mutableStateOf("")
    val captchaImage = mutableStateOf("")
    val captchaAnswer = mutableStateOf("")
    val verificationCode = mutableStateOf("")
    val phoneLoginChallengeId = mutableStateOf("")
    val phoneLoginRequestId = mutableStateOf("")
    val phoneLoginMaskedPhone = mutableStateOf("")
    val phoneLoginRetrySeconds = mutableIntStateOf(0)
    val phoneLoginCaptchaReloadVersion = mutableIntStateOf(0)
    val phoneLoginCaptchaError = mutableStateOf<String?>(null)
    val passwordResetState = mutableStateOf(PasswordResetUiState())
    val passwordResetCaptchaImage = mutableStateOf("")
    val passwordResetCaptchaReloadVersion = mutableIntStateOf(0)
    val passwordResetMessage = mutableStateOf<String?>(null)
    val phoneRebindState = mutableStateOf(PhoneRebindUiState())
    val accountDeletionState = mutableStateOf(AccountDeletionUiState())
    val accountDeletionCompletion = mutableStateOf<AccountDeletionCompletion?>(null)

    /**
     * A key with no entry counts as not busy.
     */
    fun isAuthOperationBusy(operation: AuthOperation): Boolean = operationBusy[operation] == true

    /**
     * Returns false when called with no operations.
     */
    fun isAnyAuthOperationBusy(vararg operations: AuthOperation): Boolean =
        operations.any(::isAuthOperationBusy)

    /**
     * Returns false and launches nothing while the previous job for the same key is active;
     * otherwise registers and starts a new job and returns true.
     */
    fun launchAuthOperation(
        operation: AuthOperation,
        block: suspend AuthFlowViewModel.() -> Unit
    ): Boolean {
        val existing = operationJobs[operation]
        if (existing?.isActive == true) return false
        // A cancelled job is no longer active but may still be unwinding, so a new run can start
        // beside it. Example: run 1 is cancelled, run 2 gets generation 2, and run 1's finally
        // then sees 2 != 1 and leaves run 2's busy flag alone.
        val generation = (operationGenerations[operation] ?: 0L) + 1L
        operationGenerations[operation] = generation
        lateinit var launchedJob: Job
        // Lazy start keeps the body from running before the job is stored below; a block that
        // finished at once would otherwise run its finally first and leave the busy flag stuck at
        // true.
        launchedJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            try {
                block()
            } finally {
                // Only the latest run of this operation may clear its busy flag.
                if (operationGenerations[operation] == generation &&
                    operationJobs[operation] === launchedJob
                ) {
                    operationBusy[operation] = false
                    operationJobs.remove(operation)
                }
            }
        }
        // Set before start, so the operation already reads as busy when this method returns.
        operationBusy[operation] = true
        operationJobs[operation] = launchedJob
        launchedJob.start()
        return true
    }

    fun markPasswordResetCompleted() {
        passwordResetCompletionPending.value = true
    }

    fun consumePasswordResetCompletion() {
        passwordResetCompletionPending.value = false
    }

    /**
     * Stores the reduced state and hands the effect back for the caller to carry out; null means
     * nothing to do.
     */
    fun dispatchDefaultLogin(event: DefaultLoginEvent): DefaultLoginEffect? {
        val transition = reduceDefaultLoginState(defaultAuthState.value, event)
        defaultAuthState.value = transition.state
        return transition.effect
    }

    fun updateDefaultLoginMessage(route: DefaultLoginMessageRoute, message: String?) {
        dispatchDefaultLogin(DefaultLoginEvent.RouteMessageChanged(route, message))
    }

    /**
     * Null always clears both the remembered and the shown message; a non-null message is
     * dispatched only when it differs from the last one forwarded, so repeated syncs of the same
     * value dispatch nothing.
     */
    fun syncExternalDefaultLoginMessage(route: DefaultLoginMessageRoute, message: String?) {
        when {
            message == null -> {
                observedExternalDefaultLoginMessage = null
                updateDefaultLoginMessage(route, null)
            }
            message != observedExternalDefaultLoginMessage -> {
                observedExternalDefaultLoginMessage = message
                updateDefaultLoginMessage(route, message)
            }
        }
    }

    fun cancelPendingProtectedAction() {
        dispatchDefaultLogin(DefaultLoginEvent.CancelPendingProtectedAction)
    }

    private fun cancelOperations(vararg operations: AuthOperation) {
        // Only requests cancellation; busy flags and job entries are cleared later by each job's
        // finally. Keys with no job are skipped.
        operations.forEach { operationJobs[it]?.cancel() }
    }

    /**
     * Does not cancel password-reset jobs; leavePasswordReset does that first.
     */
    fun clearPasswordReset() {
        cancelPendingProtectedAction()
        passwordResetState.value = PasswordResetUiState()
        passwordResetCaptchaImage.value = ""
        // Raised even when the image is already empty, so observers of the counter always see a
        // change.
        passwordResetCaptchaReloadVersion.intValue += 1
        passwordResetMessage.value = null
    }

    fun clearPhoneRebind(userId: String = "") {
        phoneRebindState.value = PhoneRebindUiState(userId = userId)
    }

    fun clearAccountDeletion(userId: String = "") {
        accountDeletionState.value = AccountDeletionUiState(userId = userId)
    }

    fun markAccountDeletionCompleted(completion: AccountDeletionCompletion) {
        accountDeletionCompletion.value = completion
    }

    fun consumeAccountDeletionCompletion() {
        accountDeletionCompletion.value = null
    }

    fun leavePasswordReset() {
        cancelOperations(
            AuthOperation.PasswordResetCaptcha, AuthOperation.PasswordResetCodeRequest,
            AuthOperation.PasswordResetCodeVerify, AuthOperation.PasswordResetComplete
        )
        showPasswordReset.value = false
        clearPasswordReset()
    }

    fun leavePhoneRebind() {
        cancelOperations(AuthOperation.PhoneRebindRequest, AuthOperation.PhoneRebindConfirm)
        clearPhoneRebind()
    }

    fun leaveAccountDeletion() {
        cancelOperations(
            AuthOperation.AccountDeletionCodeRequest, AuthOperation.AccountDeletionConfirm
        )
        clearAccountDeletion()
    }

    /**
     * Cancels the thirteen listed operations, then wipes all fields.
     */
    fun leaveAuthentication() {
        cancelOperations(
            AuthOperation.OneClickLogin, AuthOperation.PhoneLoginCaptcha,
            AuthOperation.PhoneLoginCodeRequest, AuthOperation.PhoneLoginCodeVerify,
            AuthOperation.PasswordResetCaptcha, AuthOperation.PasswordResetCodeRequest,
            AuthOperation.PasswordResetCodeVerify, AuthOperation.PasswordResetComplete,
            AuthOperation.LaunchLogin, AuthOperation.PhoneRebindRequest,
            AuthOperation.PhoneRebindConfirm, AuthOperation.AccountDeletionCodeRequest,
            AuthOperation.AccountDeletionConfirm
        )
        clearAllSensitiveState()
    }

    fun leaveDefaultLoginChild() {
        cancelOperations(
            AuthOperation.OneClickLogin, AuthOperation.PhoneLoginCaptcha,
            AuthOperation.PhoneLoginCodeRequest, AuthOperation.PhoneLoginCodeVerify,
            AuthOperation.LaunchLogin
        )
        // Applies Back directly and drops the returned effect, unlike dispatchDefaultLogin.
        defaultAuthState.value = reduceDefaultLoginState(
            defaultAuthState.value,
            DefaultLoginEvent.Back
        ).state
        // Clears captcha, code and challenge values but leaves the typed phone number.
        clearPhoneLoginSecrets(keepPhone = true)
    }

    /**
     * Leaves loginPassword and the captcha reload counter untouched.
     */
    fun clearPhoneLoginSecrets(keepPhone: Boolean) {
        if (!keepPhone) phone.value = ""
        captchaId.value = ""
        captchaImage.value = ""
        captchaAnswer.value = ""
        verificationCode.value = ""
        phoneLoginChallengeId.value = ""
        phoneLoginRequestId.value = ""
        phoneLoginMaskedPhone.value = ""
        phoneLoginRetrySeconds.intValue = 0
        phoneLoginCaptchaError.value = null
    }

    /**
     * Resets state only; running jobs and busy flags are left as they are.
     */
    fun clearAllSensitiveState() {
        showPasswordReset.value = false
        observedExternalDefaultLoginMessage = null
        defaultAuthState.value = DefaultLoginUiState()
        phone.value = ""
        loginPassword.value = ""
        captchaId.value = ""
        captchaImage.value = ""
        captchaAnswer.value = ""
        verificationCode.value = ""
        phoneLoginChallengeId.value = ""
        phoneLoginRequestId.value = ""
        phoneLoginMaskedPhone.value = ""
        phoneLoginRetrySeconds.intValue = 0
        phoneLoginCaptchaReloadVersion.intValue += 1
        phoneLoginCaptchaError.value = null
        passwordResetCompletionPending.value = false
        launchAuthMessage.value = null
        accountOperationMessage.value = null
        // Runs after defaultAuthState was reset above, so its cancel event is reduced against the
        // fresh default state.
        clearPasswordReset()
        clearPhoneRebind()
        clearAccountDeletion()
        consumeAccountDeletionCompletion()
    }
}
