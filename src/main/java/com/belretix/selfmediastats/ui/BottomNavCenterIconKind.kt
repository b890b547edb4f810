/*
 * Names the two icons the bottom navigation's center item can display.
 */
package com.belretix.selfmediastats.ui

internal enum class BottomNavCenterIconKind { Add, House }
