/*
 * Wraps the phone-number auth SDK helper behind AliyunNumberAuthBridge and turns its token
 * callbacks into events for one registered listener. initialize must run first: preloadLogin,
 * configureAuthorizationUi and requestLoginToken throw through requireNotNull otherwise.
 * clearPreInfo drops the helper, so initialize is needed again afterwards.
 * configureAuthorizationUi installs the bottom-sheet header and UI config before requestLoginToken
 * opens the page. activeProviderRequestId is shared by the SDK callback and the header close
 * button. It tracks the request whose page has started, so that a close sends at most one
 * Cancelled result for it.
 */
package com.belretix.selfmediastats.account

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import com.belretix.selfmediastats.R
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.manager.FeatureManager
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

internal class AndroidAliyunNumberAuthBridge(applicationContext: Context) : AliyunNumberAuthBridge {
    /**
     * Only the application context is kept, so a passed Activity is not held by the bridge.
     */
    private val appContext = applicationContext.applicationContext
    /**
     * These three fields are volatile so that a write made on one thread is seen by reads on
     * another.
     */
    @Volatile
    private var helper: PhoneNumberAuthHelper? = null
    @Volatile
    private var eventListener: AliyunNumberAuthEventListener? = null
    /**
     * Set only when a page-start event is decoded. It is cleared by a final event, a header close,
     * configureAuthorizationUi or clearPreInfo.
     */
    @Volatile
    private var activeProviderRequestId: String? = null

    private val sdkListener = object : TokenResultListener {
        override fun onTokenSuccess(response: String?) {
            Log.i(
                NUMBER_AUTH_DIAGNOSTIC_TAG,
                AliyunNumberAuthCallbackDiagnostic.summarize(
                    AliyunNumberAuthCallbackChannel.Success,
                    response,
                ),
            )
            val event = AliyunNumberAuthResultDecoder.decodeSuccess(response)
            // The id is stored before the listener runs, so a header close during or after this
            // dispatch can still report Cancelled for this request.
            if (event is AliyunNumberAuthEvent.AuthPageStarted) {
                activeProviderRequestId = event.providerRequestId
            }
            eventListener?.onEvent(event)
            // The id is cleared only after dispatch; TokenSucceeded or Completed ends the request,
            // so a later header close sends nothing. Ignored leaves the id unchanged.
            if (event is AliyunNumberAuthEvent.TokenSucceeded || event is AliyunNumberAuthEvent.Completed) {
                activeProviderRequestId = null
            }
        }

        override fun onTokenFailed(response: String?) {
            Log.i(
                NUMBER_AUTH_DIAGNOSTIC_TAG,
                AliyunNumberAuthCallbackDiagnostic.summarize(
                    AliyunNumberAuthCallbackChannel.Failure,
                    response,
                ),
            )
            // The failure path never sets the id, because decodeFailure yields only Completed or
            // Ignored.
            val event = AliyunNumberAuthResultDecoder.decodeFailure(response)
            eventListener?.onEvent(event)
            if (event is AliyunNumberAuthEvent.Completed) {
                activeProviderRequestId = null
            }
        }
    }

    override fun initialize(schemeSecret: String): Boolean {
        // A repeat call returns true at once and ignores the new schemeSecret; this method never
        // returns false.
        helper?.let { return true }
        FeatureManager.getInstance().put("enableReduceNetworkAccess", "true")
        val phoneHelper = PhoneNumberAuthHelper.getInstance(
            appContext,
            sdkListener,
        )
        phoneHelper.reporter.setLoggerEnable(false)
        phoneHelper.reporter.setUploadEnable(false)
        phoneHelper.setAuthSDKInfo(schemeSecret)
        helper = phoneHelper
        return true
    }

    override fun isEnvironmentAvailable(): Boolean {
        // Before initialize, or after clearPreInfo, this reports false instead of throwing.
        val phoneHelper = helper ?: return false
        return phoneHelper.checkEnvAvailable()
    }

    override fun preloadLogin(timeoutMillis: Int, onComplete: () -> Unit) {
        // onComplete runs from both the success and the failure callback, and the response and
        // code are ignored, so callers learn only that the preload ended.
        val phoneHelper = requireNotNull(helper)
        phoneHelper.accelerateLoginPage(
            timeoutMillis,
            object : PreLoginResultListener {
                override fun onTokenSuccess(response: String?) {
                    onComplete()
                }

                override fun onTokenFailed(code: String?, response: String?) {
                    onComplete()
                }
            },
        )
    }

    override fun setEventListener(listener: AliyunNumberAuthEventListener?) {
        eventListener = listener
    }

    override fun configureAuthorizationUi(activity: Activity) {
        val phoneHelper = requireNotNull(helper)
        // An id left from an earlier page is dropped, so a close before the new page starts sends
        // no stale Cancelled.
        activeProviderRequestId = null
        // Earlier configs are removed first so that only the header added below stays registered.
        phoneHelper.removeAuthRegisterXmlConfig()
        phoneHelper.removeAuthRegisterViewConfig()
        phoneHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(
                    R.layout.number_auth_bottom_sheet_header,
                    object : AbstractPnsViewDelegate() {
                        override fun onViewCreated(view: View) {
                            // The header close button reports Cancelled itself before quitting,
                            // since it goes around the SDK callback.
                            findViewById(R.id.number_auth_sheet_close).setOnClickListener {
                                cancelAuthorizationFromHeader(phoneHelper)
                            }
                        }
                    },
                )
                .build(),
        )
        phoneHelper.setAuthUIConfig(
            createAuthUiConfig(
                screenHeightDp = activity.resources.configuration.screenHeightDp,
            ),
        )
        phoneHelper.setAuthPageUseDayLight(true)
        phoneHelper.expandAuthPageCheckedScope(true)
        phoneHelper.setProtocolChecked(false)
    }

    override fun requestLoginToken(activity: Activity, timeoutMillis: Int) {
        val phoneHelper = requireNotNull(helper)
        phoneHelper.getLoginToken(activity, timeoutMillis)
    }

    override fun closeAuthorizationPage() {
        // Both calls are null-safe, so closing before initialize or after clearPreInfo does
        // nothing.
        helper?.hideLoginLoading()
        helper?.quitLoginPage()
    }

    override fun clearPreInfo() {
        // The listener is detached first so that nothing reaches it during teardown; the helper is
        // then dropped and initialize must run again.
        eventListener = null
        activeProviderRequestId = null
        helper?.setAuthListener(null)
        helper?.clearPreInfo()
        helper = null
    }

    private fun cancelAuthorizationFromHeader(phoneHelper: PhoneNumberAuthHelper) {
        // With no active id (no start reported yet, or the request already finished) no event is
        // sent, but the page is still quit.
        activeProviderRequestId?.let { requestId ->
            eventListener?.onEvent(
                AliyunNumberAuthEvent.Completed(
                    requestId,
                    NumberAuthTokenResult.Cancelled,
                ),
            )
            activeProviderRequestId = null
        }
        phoneHelper.quitLoginPage()
    }

    private fun createAuthUiConfig(screenHeightDp: Int): AuthUIConfig {
        // The sheet height is derived from the screen height in dp read at configure time.
        val dialogHeightDp = SmjNumberAuthUi.dialogHeightDp(screenHeightDp)
        val loginButtonBackground = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(SmjNumberAuthUi.ControlRadiusDp)
            setColor(BRAND_BLUE)
        }
        val pageBackground = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            cornerRadii = numberAuthSheetCornerRadii()
        }

        return AuthUIConfig.Builder()
            .setStatusBarColor(Color.TRANSPARENT)
            .setBottomNavColor(Color.WHITE)
            .setLightColor(true)
            .setNavColor(Color.WHITE)
            .setNavHidden(true)
            .setNavReturnHidden(true)
            .setLogoHidden(true)
            .setNumberColor(Color.BLACK)
            .setNumberSizeDp(24)
            .setNumFieldOffsetY(20)
            .setSloganText("本机号码")
            .setSloganTextColor(SECONDARY_TEXT)
            .setSloganTextSizeDp(13)
            .setSloganOffsetY(52)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnTextSizeDp(16)
            .setLogBtnHeight(52)
            .setLogBtnMarginLeftAndRight(20)
            .setLogBtnOffsetY(100)
            .setLogBtnBackgroundDrawable(loginButtonBackground)
            .setSwitchAccHidden(false)
            .setSwitchAccText("使用其他手机号")
            .setSwitchAccTextColor(BRAND_BLUE)
            .setSwitchAccTextSizeDp(13)
            .setSwitchOffsetY(160)
            .setPrivacyState(false)
            .setCheckboxHidden(false)
            .setCheckBoxWidth(20)
            .setCheckBoxHeight(20)
            .setPrivacyTextSizeDp(12)
            .setPrivacyMargin(20)
            .setPrivacyOffsetY_B(16)
            .setProtocolGravity(Gravity.CENTER)
            .setPrivacyBefore("已阅读并同意")
            .setPrivacyEnd("")
            .setAppPrivacyOne("《用户协议》", TERMS_URL)
            .setAppPrivacyTwo("《隐私政策》", PRIVACY_URL)
            .setAppPrivacyColor(SECONDARY_TEXT, BRAND_BLUE)
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setPageBackgroundDrawable(pageBackground)
            .setDialogHeight(dialogHeightDp)
            .setDialogAlpha(0.45f)
            .setDialogBottom(true)
            .setTapAuthPageMaskClosePage(true)
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND)
            .create()
    }

    private fun dpToPx(valueDp: Int): Float {
        // Example: 12 dp on a screen of density 2.75 gives 33.0 px.
        return valueDp * appContext.resources.displayMetrics.density
    }

    // Only the top corners of the bottom sheet are rounded.
    private fun numberAuthSheetCornerRadii(): FloatArray {
        val radius = dpToPx(SmjNumberAuthUi.SheetRadiusDp)
        // GradientDrawable reads the array as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so the zeros keep the bottom square.
        return floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
    }

    private companion object {
        const val PRIVACY_URL =
            "https://legal.example/app/privacy.html"
        const val TERMS_URL =
            "https://legal.example/app/terms.html"
        /**
         * Packed ARGB color ints used for the login button, switch-account text and privacy links.
         */
        const val BRAND_BLUE = -0xED9718
        const val SECONDARY_TEXT = -0x948D80
        /**
         * Log tag for the callback summaries written before each response is decoded.
         */
        const val NUMBER_AUTH_DIAGNOSTIC_TAG = "SMJNumberAuth"
    }
}
