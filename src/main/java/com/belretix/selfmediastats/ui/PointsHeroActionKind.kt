/*
 * The three states the points hero button can take.
 */
package com.belretix.selfmediastats.ui

enum class PointsHeroActionKind {
    CheckIn,
    Claim,
    Disabled,
}
