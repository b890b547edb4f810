/*
 * One membership benefit's title, subtitle and icon, ready to display.
 */
package com.belretix.selfmediastats.ui

data class MembershipBenefitSpec(
    val title: String,
    val subtitle: String,
    val icon: MembershipBenefitIcon
)
