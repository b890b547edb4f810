// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth), which is not part of this
// build: only the members the app calls. The stand-in logs and uploads nothing.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }

    public void setUploadEnable(boolean enable) {
    }
}
