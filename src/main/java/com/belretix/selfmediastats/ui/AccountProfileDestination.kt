/*
 * Names the two profile destinations a caller can choose between.
 */
package com.belretix.selfmediastats.ui

enum class AccountProfileDestination {
    AccountSettings,
    AccountCenter,
}
