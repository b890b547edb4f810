// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth), which is not part of this
// build: only the members the app calls. The stand-in shows no authorization page, so the layout
// is not used.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
    public static class Builder {
        public Builder setLayout(int layoutResId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
