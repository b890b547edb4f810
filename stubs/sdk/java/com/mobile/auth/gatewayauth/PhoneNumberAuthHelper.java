// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth), which is not part of this
// build: only the members the app calls. One-click login needs the carrier gateway, which is not
// here, so this stand-in always answers that it is unavailable: checkEnvAvailable() is false, the
// preload fails, and a token request fails with code 600008 (no mobile network), which the app
// decodes as unavailable and answers with its own fallback (SMS or password login).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    static final String UNAVAILABLE_CODE = "600008";
    static final String UNAVAILABLE_MESSAGE = "One-click login is not available in this build";

    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private volatile TokenResultListener listener;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process, as with the vendor SDK; each call replaces the listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** The stand-in contacts no vendor, so the key is not used. */
    public void setAuthSDKInfo(String secretInfo) {
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void accelerateLoginPage(int timeoutMillis, PreLoginResultListener preLoginListener) {
        preLoginListener.onTokenFailed(UNAVAILABLE_CODE, UNAVAILABLE_MESSAGE);
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        TokenResultListener current = listener;
        if (current == null) {
            return;
        }
        try {
            current.onTokenFailed(new JSONObject()
                .put("code", UNAVAILABLE_CODE)
                .put("msg", UNAVAILABLE_MESSAGE)
                .put("requestId", UUID.randomUUID().toString())
                .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setProtocolChecked(boolean checked) {
    }

    /** No authorization page is ever shown by the stand-in, so there is nothing to hide or quit. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void clearPreInfo() {
    }
}
