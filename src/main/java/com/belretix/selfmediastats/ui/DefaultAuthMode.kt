/*
 * Two authentication modes, login and register, each carrying a display label.
 */
package com.belretix.selfmediastats.ui

enum class DefaultAuthMode(val label: String) {
    Login(label = "登录"),
    Register(label = "注册")
}
