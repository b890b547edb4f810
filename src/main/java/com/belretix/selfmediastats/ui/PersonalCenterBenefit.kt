/*
 * Holds one personal-center benefit as a title, subtitle and ctaLabel text.
 */
package com.belretix.selfmediastats.ui

data class PersonalCenterBenefit(
    val title: String,
    val subtitle: String,
    val ctaLabel: String,
)
