package com.belretix.selfmediastats.ui

/**
 * Private, so this type is visible only inside this file.
 */
private enum class AccountConfirmation { Logout, DeleteAccount }
