// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth), which is not part of this
// build: only the members the app calls. See PhoneNumberAuthHelper.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
