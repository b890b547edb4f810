/*
 * Abstracts Activity lifecycle checks: whether an Activity can be used, and a destroy callback the
 * caller can later unregister.
 */
package com.belretix.selfmediastats.account

import android.app.Activity

interface NumberAuthActivityLifecycle {
    fun isUsable(activity: Activity): Boolean
    fun observeDestroyed(activity: Activity, onDestroyed: () -> Unit): NumberAuthActivityRegistration
}
