/*
 * Private enum of the Help and Update support pages, visible only here.
 */
package com.belretix.selfmediastats.ui

private enum class MineSupportPage {
    Help,
    Update,
}
