/*
 * A fixed set of six icon choices for membership benefit entries.
 */
package com.belretix.selfmediastats.ui

enum class MembershipBenefitIcon { Ledgers, UnlimitedDeals, Devices, Statistics, Trash, Excel }
