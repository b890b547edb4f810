/*
 * Names the two directions, previous and next, that a period wheel can step.
 */
package com.belretix.selfmediastats.ui

enum class StatisticsPeriodWheelDirection { Previous, Next }
