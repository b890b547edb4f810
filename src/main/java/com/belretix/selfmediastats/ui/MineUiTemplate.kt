/*
 * Lists the layout templates that the Mine sub-screens map to.
 */
package com.belretix.selfmediastats.ui

internal enum class MineUiTemplate {
    Home,
    NavigationList,
    Form,
    AccountData,
    Growth,
    HelpAndState
}
