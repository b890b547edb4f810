package com.belretix.selfmediastats.ui

/**
 * Internal, so the screens in other files of this module can use it.
 */
internal enum class AccountConfirmation { Logout, DeleteAccount }
