/*
 * Single-method callback through which decoded events are delivered.
 */
package com.belretix.selfmediastats.account

fun interface AliyunNumberAuthEventListener {
    fun onEvent(event: AliyunNumberAuthEvent)
}
