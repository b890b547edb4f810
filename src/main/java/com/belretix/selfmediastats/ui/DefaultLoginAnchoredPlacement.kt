/*
 * Holds a vertical position for the actions and a content height, both integers.
 */
package com.belretix.selfmediastats.ui

data class DefaultLoginAnchoredPlacement(
    val actionsY: Int,
    val contentHeight: Int
)
