/*
 * A single-method handle that undoes an Activity observation; as a fun interface it can be written
 * as a lambda.
 */
package com.belretix.selfmediastats.account

fun interface NumberAuthActivityRegistration {
    fun unregister()
}
