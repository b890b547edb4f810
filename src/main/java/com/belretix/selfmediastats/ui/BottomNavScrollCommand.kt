/*
 * Enumerates the four commands a bottom-navigation scroll decision can carry.
 */
package com.belretix.selfmediastats.ui

internal enum class BottomNavScrollCommand {
    None,
    Follow,
    ShowQuickly,
    ShowGently,
}
