/*
 * Choice of a Mine sub-screen target, a pending screen, and whether to launch login.
 */
package com.belretix.selfmediastats.ui

data class AuthenticatedMineDestinationDecision(
    val target: MineSubScreen? = null,
    val pending: MineSubScreen? = null,
    val shouldLaunchLogin: Boolean = false,
)
