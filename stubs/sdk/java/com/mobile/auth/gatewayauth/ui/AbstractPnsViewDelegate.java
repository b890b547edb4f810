// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth), which is not part of this
// build: only the members the app calls.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public AbstractPnsViewDelegate() {
    }

    public abstract void onViewCreated(View view);

    /** The stand-in never builds the authorization page, so there is no view to find. */
    public View findViewById(int id) {
        return null;
    }
}
